/*
 * Serves Flutter method calls: it returns the Android release string, or, for "pickImage", it
 * stores the caller's result. Then, depending on the "source" argument, it either requests camera
 * permission, or requests storage permissions and opens the system image picker. The plugin's
 * activity-result listener later answers that stored result.
 */
package imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import aldaZa.PermissionChecker

/**
 * A pick needs an attached activity, because the !! calls throw when it is null.
 */
class ImagePickerHandler(var activity: Activity?) : MethodChannel.MethodCallHandler {
    var pendingResult: MethodChannel.Result? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method = call.method
        when (method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "pickImage" -> {
                // Only a pick waits for the activity result; the listener replies to the latest one.
                pendingResult = result
                // A missing argument gives null, which matches neither constant, so nothing is
                // launched.
                val source = call.argument<Int>("source")
                if(source == cameraSource){

                    PermissionChecker.requestCameraPermission(activity!!)
                }else if(source == gallerySource){
                    PermissionChecker.requestStoragePermissions(activity!!)
                    val i = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    i.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*"
                    )
                    activity?.startActivityForResult(i, 0)
                }
            }
            else -> result.notImplemented()
        }
    }

    companion object{
        private const val cameraSource = 0
        private const val gallerySource = 1

    }

}
