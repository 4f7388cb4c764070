package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

/** Replies the result to Dart; on a true one it also cancels the view's job. */
private class SuccessCancelCallback(
        val result: MethodChannel.Result,
        val innerView: FlutterUnityView
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        // A false result is answered false and leaves the job running.
        if (success) {
            result.success(true)
            innerView.job.cancel(null)
        } else {
            result.success(false)
        }
    }
}
