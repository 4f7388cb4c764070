package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

/**
 * Replies with the input bytes unchanged, null included.
 */
internal suspend fun ImageEditorHandler.dealImageWithBgColorCoroutine(result: MethodChannel.Result, bytes: ByteArray?) {
    AppLog.logThread("ScopeDealImageWithBGColor", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    result.success(bytes)
}
