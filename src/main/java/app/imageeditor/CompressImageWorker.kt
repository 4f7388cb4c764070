/*
 * Logs the current thread, then returns the given bytes, possibly null, unchanged to Flutter.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

internal suspend fun compressImageWorker(
    result: MethodChannel.Result,
    byteArray: ByteArray?,
) {

    AppLog.d("ScopeCompressImage", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    result.success(byteArray)
}
