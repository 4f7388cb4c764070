/*
 * Scales image bytes to exactly the rounded target width and height through the handler and
 * returns PNG bytes. Apart from its log tag it matches scaleImageCoroutine.
 */
package app.imageeditor

import kotlin.math.roundToInt
import aldaZa.AppLog

suspend fun scaleWithMaxCoroutine(handler: ImageEditorHandler, data: ByteArray, targetWidth: Float, targetHeight: Float): ByteArray? {

    AppLog.log("ScopeScaleWithMax", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    // A NaN size makes roundToInt throw, and 640.4 rounds to 640.
    val scaledBitmap = handler.decodeAndResizeImage(data, targetWidth.roundToInt(), targetHeight.roundToInt())
    return handler.compressBitmapToPng(scaledBitmap)
}
