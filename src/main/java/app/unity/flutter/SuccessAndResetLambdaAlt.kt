package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

internal class SuccessAndResetLambdaAlt(
    private val result: MethodChannel.Result,
    private val view: FlutterUnityView,
) : ((Boolean) -> Unit) {
    override fun invoke(success: Boolean) {
        // On false, the result is answered false and the renderer is not cancelled.
        if (success) {
            result.success(success)
            FlutterUnityView.getRenderer(view).cancel(null)
        } else {
            result.success(false)
        }
    }
}
