package app.image

import android.graphics.Bitmap

object BitmapUtils {
    /**
     * Converts a signed byte to an unsigned int.
     */
    private fun toUnsignedByte(b: Byte): Int {
        // Example: byte -1 gives 15 * 16 + 15 = 255; byte 0x7F gives 127.
        return ((b.toInt() shr 4) and 0xf) * 16 + (b.toInt() and 0xf)
    }

    private fun isBlackPixel(pixel: Long): Boolean {
        // Matches only opaque black: ARGB 0xFF000000 is -16777216 as an Int, sign-extended to
        // -0x1000000L.
        return pixel == -0x1000000L
    }

    /**
     * Samples rows of the bitmap at a fixed step and returns true only if every sampled pixel is opaque black.
     */
    fun isAllBlack(bitmap: Bitmap): Boolean {
        val w: Int = bitmap.getWidth()
        val h: Int = bitmap.getHeight()
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val step = maxOf(h / 2 - 1, 1)

        for (y in 0..<h step step) {
            for (x in 0..<w) {
                if (!isBlackPixel(pixels[y * w + x].toLong())) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Packs pixels row by row as R, G, B and drops alpha, so a 2x1 bitmap yields 6 bytes. Example:
     * 0xFF336699 becomes 0x33, 0x66, 0x99.
     */
    fun toRgbBytes(bitmap: Bitmap): ByteArray {
        val width = bitmap.getWidth()
        val height = bitmap.getHeight()

        val bytes = ByteArray(width * height * 3)
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0..<height) {
            for (x in 0..<width) {
                val pixel = pixels[y * width + x].toLong()
                val pixelOffset: Int = (y * width + x) * 3
                bytes[pixelOffset] = ((pixel and 0x00FF0000) shr 16).toByte()
                bytes[pixelOffset + 1] = ((pixel and 0x0000FF00) shr 8).toByte()
                bytes[pixelOffset + 2] = (pixel and 0x000000FF).toByte()
            }
        }
        return bytes
    }

    /**
     * Converts a 24 bit RGB byte array into bitmap pixel colors, adding 8-bits alpha.
     */
    fun rgbBytesToPixels(data: ByteArray): IntArray {
        // Rounds up, so 7 bytes give 3 pixels: two decoded and the last left opaque black.
        val numPixels = data.size / 3 + (if (data.size % 3 == 0) 0 else 1)
        val pixels = IntArray(numPixels)

        // If the byte array isn't a multiple of 3, the trailing bytes don't form a full pixel.
        val lastPixelOffset = data.size - data.size % 3
        val alpha = 0xFF shl 24 // Fully opaque alpha.
        for (i in 0..<numPixels) {
            if (i * 3 < lastPixelOffset) {
                val pixelOffset = i * 3
                val red = toUnsignedByte(data[pixelOffset])
                val green = toUnsignedByte(data[pixelOffset + 1])
                val blue = toUnsignedByte(data[pixelOffset + 2])
                pixels[i] = (red shl 16 or (green shl 8) or blue) or alpha
            } else {
                pixels[i] = alpha // The last pixel isn't filled. Set its color to black.
            }
        }
        return pixels
    }
}
