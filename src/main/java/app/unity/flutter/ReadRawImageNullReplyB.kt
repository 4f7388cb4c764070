/*
 * Ignores its argument and completes the Flutter method call successfully with null.
 */
package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

internal class ReadRawImageNullReplyB(private val result: MethodChannel.Result) {
    suspend fun reply(ignored: Any?) {
        result.success(null)
    }
}
