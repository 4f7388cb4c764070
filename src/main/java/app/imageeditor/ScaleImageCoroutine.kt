/*
 * Resizes encoded image bytes to the rounded width and height through the handler and returns them
 * re-encoded as PNG. The log line records which thread runs it.
 */
package app.imageeditor

import kotlin.math.roundToInt
import aldaZa.AppLog

/**
 * The target size rounds to the nearest pixel, e.g. 99.5 becomes 100.
 */
suspend fun scaleImageCoroutine(handler: ImageEditorHandler, data: ByteArray, targetWidth: Float, targetHeight: Float): ByteArray? {

    AppLog.log("ScopeScaleImage", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    val scaledBitmap = handler.decodeAndResizeImage(data, targetWidth.roundToInt(), targetHeight.roundToInt())
    return handler.compressBitmapToPng(scaledBitmap)
}
