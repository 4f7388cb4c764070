/*
 * Replies to the Flutter call with the given bytes as its success result, null included, and logs
 * the current thread.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

suspend fun scaleWithMaxReplyCoroutine(result: MethodChannel.Result, data: ByteArray?) {

    AppLog.log("ScopeScaleWithMax", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    result.success(data)
}
