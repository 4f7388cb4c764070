/*
 * Binds the "pg_image_editor" method channel to an ImageEditorHandler that shares one Job and the
 * scope built on it. Engine attachment creates all three, and engine detachment cancels the Job
 * and unhooks the handler. Activity callbacks only set or clear the handler's activity, so they
 * take effect only after engine attachment.
 */
package app.imageeditor

import android.app.Activity
import android.content.Context
import app.ai.portrait.PortraitMatter
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** PgImageEditorPlugin */
class PgImageEditorPlugin: FlutterPlugin, ActivityAware {

  private var channel: MethodChannel? = null

  private var methodCallHandler: ImageEditorHandler? = null

  private lateinit var job: Job;

  private lateinit var editorScope: CoroutineScope

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {

    // Before engine attachment the handler is null, so the activity is silently not stored.
    methodCallHandler?.activity = binding.activity

    //抠图插件注册
    PortraitMatter.checkAuthorization(binding.activity.applicationContext)

  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    job = Job()

    // No dispatcher is given, so launches default to Dispatchers.Default, and cancelling job
    // cancels every coroutine in this scope.
    editorScope = CoroutineScope(job)

    setupChannel(binding.applicationContext, null, binding.binaryMessenger)
  }

  override fun onDetachedFromActivity() {
    methodCallHandler?.activity = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Config changes clear the activity, and reattachment repeats the full attach, including the
    // authorization check.
    onDetachedFromActivity()
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    job.cancel()
    channel?.setMethodCallHandler(null)
    methodCallHandler = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  private fun setupChannel(context: Context, activity: Activity?, messenger: BinaryMessenger) {
    channel = MethodChannel(messenger, "pg_image_editor")
    methodCallHandler = ImageEditorHandler(context, activity, job, editorScope)
    channel?.setMethodCallHandler(methodCallHandler)
  }
}
