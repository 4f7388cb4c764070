/*
 * Answers the pending Flutter method call with true once the Unity view reports it is ready.
 */
package app.unity.flutter

import io.flutter.plugin.common.MethodChannel
import unity.embed.UnityViewManager

class SuccessCallback(private val result: MethodChannel.Result) : UnityViewManager.ReadyCallback {
    override fun onReady() {
        result.success(true)
    }
}
