/*
 * Answers Flutter method calls on the payment channel: it returns a platform version string,
 * generates an order id, and dispatches pay requests to PayExecutor by their way code. Alipay
 * replies through the call's own result. WeChat and IAP store the result in the shared
 * pendingResult so that a later component can reply once the payment outcome is known. The plugin
 * injects and replaces the activity as it attaches and detaches, and the pay branches assume an
 * activity is present.
 */
package app.pay

import android.app.Activity
import android.os.Build
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.UUID

/**
 * 支付处理
 */
class PayHandler internal constructor(private var activity: Activity?) : MethodChannel.MethodCallHandler {
  private val alipayWay = "101"

  private val wechatWay = "201"

  private val iapWay = "1103"

  companion object {
    /**
     * This is shared by all instances. Each WeChat or IAP pay overwrites it, so only the latest
     * waiting call can be answered through it.
     */
    var pendingResult: MethodChannel.Result? = null
  }

  fun setActivity(activity: Activity?) {
    this.activity = activity
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success(("Android " + Build.VERSION.RELEASE))
      }
      "createOrderId" -> {
        val uuid = UUID.randomUUID().toString()
        // The id is the UUID's 32 hex characters with dashes removed, followed by the current
        // millisecond clock, which is currently 13 digits.
        val snowflake = uuid.replace("-", "") + System.currentTimeMillis()
        result.success(snowflake)
      }
      "pay" -> {
        val sdk = call.argument<Map<String, Any>>("sdk")
        val way = call.argument<String>("way")
        val orderID = call.argument<String>("orderID")
        val productId = call.argument<String>("productId")
        val isSubscribe = call.argument< Boolean>("isSubscribe")
        val executor = PayExecutor()

        if (isSubscribe == true) {
          if (way == iapWay) {

          }
        } else {
          when (way) {
            // A successful payment replies 0, and a failure replies its error code as a normal
            // success value, so Dart receives every outcome as an int.
            alipayWay -> executor.payAlipay(sdk, activity!!, object : PayExecutor.PayListener {
              override fun onSuccess() {
                result.success(0)
              }

              override fun onError(code: Int) {
                result.success(code)
              }
            })
            wechatWay -> {
              // Stored before calling the executor, so the reply for a payment that WeChat
              // accepted can be sent after this method returns.
              pendingResult = result
              executor.payWeChat(sdk, orderID!!, activity!!, object : PayExecutor.PayListener {
                override fun onSuccess() {
                  // answered later through pendingResult
                }

                override fun onError(code: Int) {
                  result.success(code)
                }
              })
            }
            iapWay -> {
              pendingResult = result
            }
          }
        }
      }
      "iapSubscribe" -> {
      }
      "iapRestore" -> {
      }
      "iapProductBuy" -> {
      }
      else -> {
        result.notImplemented()
      }
    }
  }
}
