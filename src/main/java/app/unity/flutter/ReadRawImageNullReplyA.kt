/*
 * Completes a Flutter method call with a null success result, ignoring its argument.
 */
package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

internal class ReadRawImageNullReplyA(private val result: MethodChannel.Result) {
    suspend fun reply(ignored: Any?) {
        result.success(null)
    }
}
