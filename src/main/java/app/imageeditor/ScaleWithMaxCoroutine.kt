package app.imageeditor

import kotlin.math.roundToInt
import aldaZa.AppLog

suspend fun ScaleWithMaxCoroutine(handler: ImageEditorHandler, data: ByteArray, maxWidth: Float, maxHeight: Float): ByteArray? {

    AppLog.log("ScopeScaleWithMax", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    // A NaN bound makes roundToInt throw, and 640.4 rounds to 640.
    val scaledBitmap = handler.decodeAndResizeImage(data, maxWidth.roundToInt(), maxHeight.roundToInt())
    // A missing bitmap yields null, not an exception.
    return  scaledBitmap?.let { handler.compressBitmapToPng(it) }
}
