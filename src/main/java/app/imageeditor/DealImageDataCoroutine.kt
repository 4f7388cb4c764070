/*
 * Composites an image over a vertical gradient background. The input bytes are decoded, and a
 * canvas of the same size is filled from top to bottom with a gradient from the start color to the
 * end color. The decoded image is then drawn over it at the origin, and the canvas is handed to
 * compressBitmapToPng for the returned bytes. Null input or bytes that cannot be decoded give
 * null.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import aldaZa.AppLog

/**
 * colorStart and colorEnd are hex codes without the leading '#', so "FF0000" becomes "#FF0000",
 * which is opaque red. Color.parseColor throws IllegalArgumentException for text it cannot read.
 */
internal fun ImageEditorHandler.dealImageData(
    imageData: ByteArray?,
    colorStart: String,
    colorEnd: String
): ByteArray? {
    AppLog.d(
        "ScopeDealImageWithBGColor",
        "id:${Thread.currentThread().id},name:${Thread.currentThread().name}"
    )
    return imageData?.let { bytes ->
        // Convert byte array to bitmap.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { sourceBitmap ->
            // Create destination bitmap with the source dimensions.
            val width = sourceBitmap.width
            val height = sourceBitmap.height
            val destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            if (destBitmap != null) {
                val canvas = Canvas(destBitmap)
                canvas.clipRect(Rect(0, 0, width, height)) // Ensure the canvas is clipped to the destination size

                // Fill the destination bitmap with a vertical background gradient.
                val paint = Paint().apply {
                    setShader(
                        LinearGradient(
                            width / 2f,
                            0f,
                            width / 2f,
                            height.toFloat(),
                            Color.parseColor("#"+colorStart),
                            Color.parseColor("#"+colorEnd),
                            Shader.TileMode.CLAMP
                        )
                    )
                    isAntiAlias = true
                    style = Paint.Style.FILL
                }

                // Transparent pixels in the source image let this gradient show through.
                canvas.drawRect(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    paint
                )

                // Render the decoded bitmap onto the destination bitmap.
                canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
                canvas.save()
                canvas.restore()
                compressBitmapToPng(destBitmap)
            } else {
                null
            }
        }
    }
}
