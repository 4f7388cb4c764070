/*
 * Logs the current thread's id and name, then returns the scaled bytes, null included, as the
 * channel's success result.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

fun scaleImageResultCoroutine(result: MethodChannel.Result, bytes: ByteArray?) {
    AppLog.log("ScopeScaleImage", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    result.success(bytes)
}
