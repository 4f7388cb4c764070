/*
 * Connects StatsHandler to the Flutter engine and activity lifecycles. Attaching to the engine
 * creates the "pg_stats" channel and a handler built with the application context and no activity.
 * The activity callbacks then hand the current activity to that handler or clear it, and a
 * configuration change is treated as a detach followed by an attach.
 */
package TelraNor

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/** StatsPlugin */
class StatsPlugin : FlutterPlugin, ActivityAware {
    private var channel: MethodChannel? = null;
    private var handler: StatsHandler? = null;
    private fun setupChannel(context: Context, activity: Activity?, messenger: BinaryMessenger) {
        // The Dart side must use this same channel name for its calls to arrive here.
        channel = MethodChannel(messenger, "pg_stats");
        handler = StatsHandler(context, activity);
        channel?.setMethodCallHandler(handler);
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        handler?.setActivity(binding.activity);
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // No activity exists when the engine attaches, so onAttachedToActivity supplies it later.
        setupChannel(binding.applicationContext, null, binding.binaryMessenger);
    }

    override fun onDetachedFromActivity() {
        handler?.setActivity(null);
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Once the handler is dropped, any later activity callbacks find it null and do nothing.
        handler = null;
        channel?.setMethodCallHandler(null);
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding);
    }
}
