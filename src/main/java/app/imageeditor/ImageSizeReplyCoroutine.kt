/*
 * Logs the current thread, then completes the Flutter call with the size map, which may be null.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import aldaZa.AppLog

fun imageSizeReplyCoroutine(result: MethodChannel.Result, map: HashMap<String, Int>?) {
    AppLog.log("ScopeGetImageSize", "id:" + Thread.currentThread().id + ",name:" + Thread.currentThread().name)
    result.success(map)
}
