package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

/**
 * Logs the current thread, then completes the call, even with null.
 */
fun ImageOptionsReplyCoroutine(result: MethodChannel.Result, imageOptions: HashMap<String, Double>?) {
    AppLog.log("ScopeGetImageOptions", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
    result.success(imageOptions)
}
