/*
 * Exposes the pg_albums channel and routes its calls to an ExifImageHandler created with the
 * application context. The handler is built at engine attach with whatever the activity field
 * holds at that moment. Its activity is then updated from the activity lifecycle callbacks, and
 * configuration-change events reuse the ordinary attach and detach paths.
 */
package renneLix

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import exifimage.ExifImageHandler

/**
 * 相册插件
 */
class AlbumPlugin : FlutterPlugin, ActivityAware {
  private var channelName = "pg_albums"
  private var channel: MethodChannel? = null
  private var activity: Activity? = null
  private var albumHandler: ExifImageHandler? = null

  //添加到引擎
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(binding.binaryMessenger, channelName)
    albumHandler = ExifImageHandler(binding.applicationContext, this.activity)
    channel!!.setMethodCallHandler(albumHandler)
  }

  //从引擎移除
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Unregistering the handler stops the channel from delivering further calls. albumHandler
    // stays set, so later activity callbacks still reach it.
    channel?.setMethodCallHandler(null)
    channel = null
  }

  //添加到活动
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    albumHandler?.setActivity(binding.activity)
  }

  //从活动分离
  override fun onDetachedFromActivity() {
    albumHandler?.setActivity(null)
  }

  //重新添加到活动
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  //从活动分离以进行配置更改
  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }
}
