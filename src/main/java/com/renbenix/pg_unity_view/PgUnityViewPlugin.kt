/*
 * Connects the Flutter engine to the Unity view. On engine attach it registers a factory that
 * builds one FlutterUnityView per platform view, handing it the engine's texture registry and
 * messenger along with the current activity. The activity field follows the activity lifecycle
 * callbacks, including detach and reattach for config changes, so a view created while no activity
 * is attached receives null.
 */
package com.renbenix.pg_unity_view

import android.app.Activity
import android.content.Context
import app.unity.flutter.FlutterUnityView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Registers the Unity edit view under the "pg_unity_view" view type. Each view gets its own job and
 * scope, and its own channel pg_unity_view_<id>.
 */
class PgUnityViewPlugin : FlutterPlugin, ActivityAware {
    /**
     * Null until an activity attaches and again after it detaches; each view takes whatever value
     * this holds at the moment it is created.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory("pg_unity_view", object : PlatformViewFactory() {
            override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
                // A SupervisorJob lets one child coroutine fail without cancelling the view's
                // other coroutines, and the scope built on it runs them on the main thread.
                val job = SupervisorJob()
                return FlutterUnityView(
                    binding.applicationContext, activity, binding.textureRegistry,
                    binding.binaryMessenger, viewId, job, CoroutineScope(Dispatchers.Main + job)
                )
            }
        })
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }
}
