package app.unity.flutter

import io.flutter.plugin.common.MethodChannel

/** On a true result, replies true to Dart and cancels the view's job. */
private class SuccessCallback(
        val result: MethodChannel.Result,
        val innerView: FlutterUnityView
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        // A false result sends no reply and leaves the job running.
        if (p1) {
            result.success(true)
            innerView.job.cancel(null)
        }
    }
}
