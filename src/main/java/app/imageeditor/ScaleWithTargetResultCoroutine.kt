/*
 * Logs the calling thread under its own tag, then passes the bytes, null included, to
 * result.success.
 */
package app.imageeditor

import aldaZa.AppLog
import io.flutter.plugin.common.MethodChannel

/** 回调结果给 Flutter，并打印其所在线程日志。 */
internal suspend fun scaleWithTargetResultCoroutine(
    result: MethodChannel.Result,
    bytes: ByteArray?,
) {
    AppLog.log(
        "ScopeScaleWithTarget",
        "id:${Thread.currentThread().id},name:${Thread.currentThread().name}",
    )
    result.success(bytes)
}
