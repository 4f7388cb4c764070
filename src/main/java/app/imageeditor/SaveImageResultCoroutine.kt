/*
 * Logs the current thread, then delivers the bytes, null included, as the Flutter call's success
 * result.
 */
package app.imageeditor

import aldaZa.AppLog
import io.flutter.plugin.common.MethodChannel

/** 主线程回调结果给 Flutter，并打印其所在线程日志。 */
internal suspend fun saveImageResultCoroutine(
    result: MethodChannel.Result,
    bytes: ByteArray?,
) {
    AppLog.log(
        "ScopeDealImageNOColor",
        "id:${Thread.currentThread().id},name:${Thread.currentThread().name}",
    )
    result.success(bytes)
}
