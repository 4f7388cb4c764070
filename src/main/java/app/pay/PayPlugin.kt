/*
 * Wires the pg_pay channel to a PayHandler and keeps that handler's activity in step with the
 * Flutter lifecycle. The channel and handler are built when the engine attaches, before any
 * activity exists. The activity is then set or cleared as the activity attaches, detaches or is
 * recreated for configuration changes.
 */
package app.pay

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * 支付插件
 */
class PayPlugin : FlutterPlugin, ActivityAware {
  //通道
  private var channel: MethodChannel? = null
  //支付处理者
  private var payHandler: PayHandler? = null

  /**
   * 设置通道
   */
  private fun setupChannel(activity: Activity?, messenger: BinaryMessenger) {
    channel = MethodChannel(messenger, "pg_pay")
    payHandler = PayHandler(activity)
    channel?.setMethodCallHandler(payHandler)
  }

  //添加到活动
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    payHandler?.setActivity(binding.activity)
  }

  //添加到引擎
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    setupChannel(null, binding.binaryMessenger)
  }

  //从活动中分离
  override fun onDetachedFromActivity() {
    payHandler?.setActivity(null)
  }

  //为配置更改分离
  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  //从引擎分离
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Once the handler is null, later activity callbacks do nothing because of the safe calls.
    payHandler = null
    channel?.setMethodCallHandler(null)
  }

  //为配置更改重新附加
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }
}
