/*
 * Decodes the image bytes, rotates the bitmap by the EXIF orientation and re-encodes it as PNG
 * through the handler. Null input, an undecodable image or a failed rotation each yield null.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import aldaZa.AppLog

internal suspend fun fixOrientationDecodeCoroutine(data: ByteArray?, handler: ImageEditorHandler): ByteArray? {
    // Logging the thread shows which dispatcher runs this step.
    AppLog.log("ScopeFixImageOrientation","id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    if (data == null) return null
    val orientation = ExifOrientationReader.readOrientation(data)
    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
    if (bitmap != null) {
        val matrix = Matrix()
        val w = bitmap.getWidth()
        val h = bitmap.getHeight()
        // The orientation value is used directly as degrees, so 90 turns a 400x300 bitmap into
        // 300x400.
        matrix.postRotate(orientation.toFloat())
        val bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false)
        if (bitmapRotate != null) {
            return handler.compressBitmapToPng(bitmapRotate)
        }
    }
    return null
}
