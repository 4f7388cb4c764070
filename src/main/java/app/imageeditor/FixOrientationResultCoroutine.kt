/*
 * Logs the current thread, then completes the channel call with the bytes, even when they are
 * null.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

internal suspend fun fixOrientationResultCoroutine(result: MethodChannel.Result,bytes: ByteArray?) {
    AppLog.log("ScopeFixImageOrientation","id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    result.success(bytes)
}
