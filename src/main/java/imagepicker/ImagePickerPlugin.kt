/*
 * Registers the "plugins.flutter.io/image_picker" channel with an ImagePickerHandler when the
 * engine attaches, and passes that handler the current activity as activities attach and detach.
 * One shared activity-result listener is kept in the companion object with the channel and
 * handler. It queries MediaStore for the file path behind the returned content URI, stores the
 * path in AppLog.imagePath and answers the handler's pending call with it. The engine must attach
 * first, because the activity is only passed to a handler that already exists.
 */
package imagepicker

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import aldaZa.AppLog

/** ImagePickerPlugin */
class ImagePickerPlugin : FlutterPlugin, ActivityAware {

    /**
     * Kept so the listener is removed from the same binding it was added to.
     */
    private var activityBinding: ActivityPluginBinding? = null



    /**
     * The channel and handler are companion fields, so every plugin instance shares them and
     * replaces them.
     */
    private fun setupChannels(activity: Activity?, messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "plugins.flutter.io/image_picker")

        handler = ImagePickerHandler(activity)
        channel?.setMethodCallHandler(handler)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        binding.addActivityResultListener(activityResultListener)
        handler?.activity = binding.activity
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        setupChannels(null, messenger)
    }

    override fun onDetachedFromActivity() {
        handler?.activity = null
        activityBinding?.removeActivityResultListener(activityResultListener)
        activityBinding = null
    }

    /**
     * A configuration change is handled as a full detach, and the listener is added again through
     * onAttachedToActivity on reattach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        handler = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    companion object {
        private var channel: MethodChannel? = null
        var handler: ImagePickerHandler? = null
            private set
        private val activityResultListener: PluginRegistry.ActivityResultListener =
            object : PluginRegistry.ActivityResultListener {
                // Neither the request code nor the result code is checked, and every path returns
                // false, so the result is never claimed and other listeners still receive it.
                override fun onActivityResult(
                    requestCode: Int,
                    resultCode: Int,
                    returnedIntent: Intent?
                ): Boolean {
                    var cursor: Cursor? = null
                    try {
                        var outputUri: Uri? = null
                        var imagePath:String?=null
                        if (returnedIntent != null) outputUri = returnedIntent.data
                        // With no URI, the error is sent and pendingResult cleared; the query
                        // below then throws on outputUri!!, and the catch has no call left to
                        // answer.
                        if (outputUri == null) {
                            if (handler?.pendingResult != null) {
                                handler?.pendingResult
                                    ?.error("pickImage", "The ImageUri is Null", null)

                            }
                            handler?.pendingResult = null
                        }
                        val projection = arrayOf<String>(MediaStore.Images.Media.DATA)
                        // With no handler or activity the cursor is null, so the safe calls below
                        // skip their arguments, columnIndex!! is not evaluated and success(null)
                        // is sent.
                        cursor =  handler?.activity?.contentResolver?.query(
                            outputUri!!, projection, null,
                            null, null
                        )
                        // On an empty cursor getString throws, and the catch answers with that
                        // exception's message.
                        cursor?.moveToFirst()
                        val columnIndex = cursor?.getColumnIndex(
                            projection[0]
                        )
                        imagePath = cursor?.getString(columnIndex!!)
                        AppLog.imagePath = imagePath

                        if (handler?.pendingResult != null) {

                            handler?.pendingResult?.success(cursor?.getString(columnIndex!!))
                        }
                        // Cleared after replying because a MethodChannel.Result may be answered
                        // only once.
                        handler?.pendingResult = null
                        return false
                    } catch (e: Exception) {
                        handler?.pendingResult?.error("pickImage", e.message, null)
                        handler?.pendingResult = null
                    } finally {
                        cursor?.close()
                    }
                    return false
                }
            }


    }
}
