package app.camera

import aldaZa.PermissionChecker
import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

/**
 * Handles "idcamera/pg_camera" calls. A permission already granted is answered with 1 at once;
 * otherwise the request is shown and the result kept in pendingResult, which the plugin's
 * permission listener answers.
 */
class CameraHandler(
    private val context: Context?,
    var activity: Activity?,
    private val textureRegistry: TextureRegistry
) : MethodChannel.MethodCallHandler {
    var pendingResult: MethodChannel.Result? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val granted = when (call.method) {
            "requestCameraPermission" -> PermissionChecker.requestCameraPermission(activity!!)
            "requestStoragePermissions" -> PermissionChecker.requestStoragePermissions(activity!!)
            else -> return result.notImplemented()
        }
        if (granted) result.success(1) else pendingResult = result
    }
}
