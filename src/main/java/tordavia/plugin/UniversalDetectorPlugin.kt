/*
 * Creates the "pg_universal_detector" channel and a FacePlugin handler when the engine attaches,
 * giving it the application context and no activity, and passes the activity in later through
 * setActivity. A configuration-change detach only clears the activity, so the same handler
 * receives the new one on reattach. A full detach drops the handler and unhooks the channel.
 */
package tordavia.plugin

import android.app.Activity
import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/** UniversalDetectorPlugin */
class UniversalDetectorPlugin : FlutterPlugin, ActivityAware {

    private var handler: FacePlugin? = null
    private var channel: MethodChannel? = null

    private fun setupChannel(context: Context, activity: Activity?, messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "pg_universal_detector")

        handler = FacePlugin(
            context,
            activity
        )
        channel?.setMethodCallHandler(handler)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Does nothing while handler is null, for example after a full detach until the engine
        // attaches again.
        handler?.setActivity(binding.activity)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        val messenger = binding.binaryMessenger
        setupChannel(context, null, messenger)
    }

    override fun onDetachedFromActivity() {
        handler?.setActivity(null)
        handler = null
        channel?.setMethodCallHandler(null)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        handler?.setActivity(null)
    }

    /**
     * Unhooking the channel stops further calls from reaching the dropped handler.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        handler = null
        channel?.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

}
