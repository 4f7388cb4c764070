/*
 * Connects a Flutter engine to a CameraHandler over one method channel and turns Android
 * permission-request results into integer codes for the handler's pending Dart call. Engine
 * attachment builds the channel and a handler with no activity; activity attachment then gives the
 * handler its activity and registers a permission listener, and detachment undoes both. The
 * handler and listener live in the companion object, so all plugin instances share them and the
 * latest engine attachment replaces the handler. A permission result is turned into a status code
 * from the handler's activity, sent to any pending result, and then the pending result is cleared.
 */
package app.camera

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.view.TextureRegistry
import aldaZa.PermissionChecker
import aldaZa.PermissionPrefs
import util.PermissionHelper

/** Flutter plugin exposing the camera over the "idcamera/pg_camera" method channel. */
class PgCameraPlugin : FlutterPlugin, ActivityAware {

    /**
     * Unregistering the handler before dropping the channel stops further Dart calls from reaching
     * it after engine detach.
     */
    private var channel: MethodChannel? = null
    /**
     * Kept so the listener is removed from the same binding it was added to.
     */
    private var activityBinding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler starts without an activity; onAttachedToActivity supplies it later.
        setupChannel(
            binding.applicationContext,
            null,
            binding.textureRegistry,
            binding.binaryMessenger
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.channel?.setMethodCallHandler(null)
        this.channel = null


    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        // If no engine attachment has created the handler yet, the activity is only held in the
        // binding.
        cameraHandler?.activity = activityBinding?.activity
        activityBinding?.addRequestPermissionsResultListener(permissionListener)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Config changes reuse the full detach and attach path, so the listener moves from the old
        // binding to the new one instead of being added twice.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeRequestPermissionsResultListener(permissionListener)
        cameraHandler?.activity = null
        activityBinding = null
    }

    private fun setupChannel(
        context: Context?,
        activity: Activity?,
        registry: TextureRegistry,
        messenger: BinaryMessenger
    ) {
        channel = MethodChannel(messenger, "idcamera/pg_camera")
        // Replaces the shared handler, so the permission listener answers whichever handler was
        // created last.
        cameraHandler = CameraHandler(context, activity, registry).also { handler ->
            channel?.setMethodCallHandler(handler)
        }
    }

    companion object {
        private var cameraHandler: CameraHandler? = null


        /**
         * A single listener instance lets the add and remove calls refer to the same object.
         */
        private val permissionListener =
            PluginRegistry.RequestPermissionsResultListener { requestCode, permissions, grantResults ->
                return@RequestPermissionsResultListener onRequestPermissionsResult(
                    requestCode, permissions, grantResults
                )
            }


        @Suppress("UNUSED_PARAMETER")
        private fun onRequestPermissionsResult(
            code: Int, permissions: Array<String>, grantResults: IntArray
        ): Boolean {

            // Storage is checked first, so a request naming both a storage permission and the
            // camera is answered from storage state alone. Codes sent: 1 granted, 0 denied with
            // the requested flag unset, 2 denied but a rationale may be shown, 4 denied with no
            // rationale.
            if (PermissionHelper.containsPermission(
                    permissions,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                ||
                PermissionHelper.containsPermission(
                    permissions,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                if (PermissionChecker.hasStoragePermissions(cameraHandler?.activity!!)) {
                    cameraHandler?.pendingResult?.success(1) //granted
                } else {
                    // The requested flag read here is the read-storage one, while the rationale
                    // check below asks about write storage.
                    if (PermissionPrefs.isReadStoragePermissionRequested(cameraHandler?.activity!!)) {

                        // Android returns false here after the user chose not to be asked again,
                        // which leads to code 4.
                        val showWriteStorageRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                cameraHandler?.activity!!,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )

                        // Should we show an explanation?
                        if (!showWriteStorageRationale) {
                            // Never ask again and handle your app without permissions.
                            cameraHandler?.pendingResult?.success(4)
                        } else {
                            cameraHandler?.pendingResult?.success(2)
                        }

                    } else {
                        cameraHandler?.pendingResult?.success(0)
                    }
                }
            } else if (PermissionHelper.containsPermission(
                    permissions,
                    Manifest.permission.CAMERA
                )
            ) {

                // Same decision tree as storage, using the camera permission and its requested
                // flag.
                if (PermissionChecker.hasCameraPermission(cameraHandler?.activity!!)) {
                    cameraHandler?.pendingResult?.success(1) //granted
                } else {
                    if (PermissionPrefs.isCameraPermissionRequested(cameraHandler?.activity!!)) {

                        val showCameraRationale =
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                cameraHandler?.activity!!, Manifest.permission.CAMERA
                            )


                        // Should we show an explanation?
                        if (!showCameraRationale) {
                            // Never ask again and handle your app without permissions.
                            cameraHandler?.pendingResult?.success(4)
                        } else {
                            cameraHandler?.pendingResult?.success(2)
                        }

                    } else {
                        cameraHandler?.pendingResult?.success(0)
                    }
                }
            } else {
                // Not a request this plugin made; keep the pending result.
                return true
            }

            // Reached only after a code was sent; clearing it stops a later result from answering
            // the same Dart call twice.
            cameraHandler?.pendingResult = null


            // Every path returns true, so each result is reported as handled.
            return true
        }
    }
}
