/*
 * Logs the thread, hands the bytes and target size to decodeAndResizeImage, and returns
 * compressBitmapToPng's output for that bitmap, possibly null.
 */
package app.imageeditor

import aldaZa.AppLog

suspend fun ImageEditorHandler.scaleWithTargetByteDataCoroutine(
    byteArray: ByteArray,
    width: Int,
    height: Int
): ByteArray? {
    AppLog.log("ScopeScaleWithTarget", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    val bitmap = this.decodeAndResizeImage(byteArray, width, height)
    return this.compressBitmapToPng(bitmap)
}
