package app.imageeditor

import aldaZa.AppLog

suspend fun ImageEditorHandler.scaleWithTargetByteDataCoroutine(
    byteArray: ByteArray,
    width: Int,
    height: Int
): ByteArray? {
    AppLog.log("ScopeScaleWithTarget", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    val bitmap = this.decodeAndResizeImage(byteArray, width, height)
    // When decoding gives a null bitmap, compression is skipped and null is returned.
    val result = bitmap?.let { this.compressBitmapToPng(it) }
    return result
}
