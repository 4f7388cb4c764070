package app.imageeditor

import kotlin.math.roundToInt
import aldaZa.AppLog

/**
 * Returns null when no bitmap is decoded. Bounds round to the nearest pixel, e.g. 99.5 becomes
 * 100.
 */
suspend fun ScaleImageCoroutine(handler: ImageEditorHandler, data: ByteArray, maxWidth: Float, maxHeight: Float): ByteArray? {

    AppLog.log("ScopeScaleImage", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    val scaledBitmap = handler.decodeAndResizeImage(data, maxWidth.roundToInt(), maxHeight.roundToInt())
    return scaledBitmap?.let { handler.compressBitmapToPng(it) }
}
