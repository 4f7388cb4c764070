/*
 * Runs dealImageData on the IO dispatcher, then replies to the Flutter caller on Main with its
 * output, even when that output is null.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ImageEditorHandler.dealImageWithBgColorCoroutine(result: MethodChannel.Result, bytes: ByteArray?) {
    AppLog.logThread("ScopeDealImageWithBGColor", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    // The reply goes out on the main thread, where Flutter expects MethodChannel results.
    result.success(bytes)
}

internal suspend fun ImageEditorHandler.dealImageWithBgColor(
    imageData: ByteArray?,
    colorStart: String,
    colorEnd: String,
    result: MethodChannel.Result
) {
    val ret = withContext(Dispatchers.IO) {
        dealImageData(imageData, colorStart, colorEnd)
    }
    withContext(Dispatchers.Main) {
        dealImageWithBgColorCoroutine(result, ret)
    }

}
