/*
 * Logs the current thread, then completes the Flutter call with the options map, which may be
 * null.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

fun imageOptionsReplyCoroutine(result: MethodChannel.Result, imageOptions: HashMap<String, Int>?) {
    AppLog.log("ScopeGetImageOptions", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
    result.success(imageOptions)
}
