/*
 * Logs the current thread, then answers the Flutter method call with the file's path as success.
 */
package app.imageeditor

import io.flutter.plugin.common.MethodChannel
import java.io.File
import aldaZa.AppLog

suspend fun ImageEditorHandler.customCropResultCoroutine(
    result: MethodChannel.Result,
    file: File
) {
    AppLog.log("ScopeCustomCrop", "id:${Thread.currentThread().id},name:${Thread.currentThread().name}")
    result.success(file.path)
}
