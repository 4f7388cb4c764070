/*
 * Checks BitmapUtils' packing of ARGB pixels into RGB bytes and back, and isAllBlack on square,
 * single-row and two-row bitmaps, including pixels in the last row and column.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitmapUtilsTest {

    private fun black(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

    @Test
    fun rgbBytesRoundTripAndAPartialPixelIsOpaqueBlack() {
        val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, 0xFF336699.toInt())
        bitmap.setPixel(1, 0, 0xFFFF0080.toInt())
        val bytes = BitmapUtils.toRgbBytes(bitmap)
        // Three bytes per pixel in R, G, B order, with alpha dropped: 0xFF336699 becomes 0x33,
        // 0x66, 0x99.
        assertArrayEquals(byteArrayOf(0x33, 0x66, 0x99.toByte(), 0xFF.toByte(), 0, 0x80.toByte()), bytes)
        assertArrayEquals(
            intArrayOf(0xFF336699.toInt(), 0xFFFF0080.toInt(), 0xFF000000.toInt()),
            BitmapUtils.rgbBytesToPixels(bytes + 0x7F)
        )
    }

    @Test
    fun isAllBlackReadsTheLastRowAndColumnAndShortBitmaps() {
        assertTrue(BitmapUtils.isAllBlack(black(5, 5)))
        // A single row (3×1) must still be read.
        assertTrue(BitmapUtils.isAllBlack(black(3, 1)))
        val corner = black(5, 5).apply { setPixel(4, 4, Color.WHITE) }
        // The only white pixel sits at (4, 4), so the scan has to reach the last column of the
        // last row.
        assertFalse(BitmapUtils.isAllBlack(corner))
        val clear = black(5, 2).apply { setPixel(0, 1, Color.TRANSPARENT) }
        // Color.TRANSPARENT has zero RGB but zero alpha too, and it must not count as black.
        assertFalse(BitmapUtils.isAllBlack(clear))
    }
}
