/*
 * Registers the "pg_common_params" Flutter method channel and routes its calls to a
 * DeviceInfoPlugin. The handler is built when the engine attaches, with the application context
 * and no Activity. The Activity is passed in later as the plugin attaches to and detaches from
 * one, including across configuration changes.
 */
package aldaZa

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class PgCommonParamsPlugin : FlutterPlugin, ActivityAware {
    private var channel: MethodChannel? = null
    private var handler: DeviceInfoPlugin? = null

    private fun setupChannel(context: Context, activity: Activity?, messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "pg_common_params")
        handler = DeviceInfoPlugin(context, activity)
        channel?.setMethodCallHandler(handler)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // No Activity exists yet at engine attach, so null is passed and onAttachedToActivity
        // fills it in later.
        setupChannel(binding.applicationContext, null, binding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler stops the engine from delivering further calls on this channel.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Does nothing while handler is still null.
        handler?.setActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
        handler?.setActivity(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // A configuration change keeps the same handler and only swaps in the recreated Activity.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }
}
