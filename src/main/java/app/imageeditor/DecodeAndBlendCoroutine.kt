/*
 * Decodes a source image and an overlay, draws both onto a new ARGB_8888 bitmap sized to the
 * source, and returns the handler's PNG bytes, or null when any input is missing or undecodable.
 */
package app.imageeditor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import aldaZa.AppLog

/** 后台线程工作：解码两张图并叠加绘制后转换为字节。 */
internal suspend fun decodeAndBlendCoroutine(
    sourceBytes: ByteArray?,
    blendBytes: ByteArray?,
    handler: ImageEditorHandler,
): ByteArray? {
    AppLog.log(
        "ScopeDealImageNOColor",
        "id:${Thread.currentThread().id},name:${Thread.currentThread().name}",
    )

    if (sourceBytes == null || blendBytes == null) return null

    val blend = BitmapFactory.decodeByteArray(blendBytes, 0, blendBytes.size)
    val bitmap = BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.size)
    if (bitmap == null || blend == null) return null

    val w = bitmap.getWidth()
    val h = bitmap.getHeight()
    // The output takes the source's size, so a larger overlay is clipped and a smaller one covers
    // only the top-left.
    val mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    if (mutableBitmap == null) return null

    val canvas = Canvas(mutableBitmap)
    val paint = Paint()
    paint.isAntiAlias = true
    // Fills the whole bitmap with the default Paint, opaque black, before the images are drawn
    // over it.
    canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), paint)
    canvas.drawBitmap(bitmap, 0f, 0f, paint)
    canvas.drawBitmap(blend, 0f, 0f, paint)
    canvas.save()
    canvas.restore()
    return handler.compressBitmapToPng(mutableBitmap)
}
