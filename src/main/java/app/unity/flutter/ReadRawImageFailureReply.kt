/*
 * Logs a failure message, then completes the Flutter method call with a null success result.
 */
package app.unity.flutter

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

internal class ReadRawImageFailureReply(private val result: MethodChannel.Result) {
    suspend fun reply(ignored: Any?) {
        AppLog.log("不带高级参数图片获取失败！！")
        result.success(null)
    }
}
