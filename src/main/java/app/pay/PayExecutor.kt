/*
 * Launches WeChat and Alipay payments from a server-supplied parameter map and reports the outcome
 * to a PayListener as success or as an integer code. For WeChat, the parameters are copied into a
 * PayReq and sent through the WeChat API. The listener here hears only about a missing map or a
 * missing WeChat app. For Alipay, the blocking payV2 call runs on a new thread. Control then
 * returns to the activity's UI thread, where the status string is turned into onSuccess or an
 * onError code.
 */
package app.pay

import android.app.Activity
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 支付执行器
 */
class PayExecutor {
  /**
   * Each value is read with toString(), so a missing key becomes the text "null" instead of
   * throwing.
   */
  fun payWeChat(sdk: Map<String, Any>?, orderId: String, activity: Activity, listener: PayListener) {
    if (sdk == null) {
      listener.onError(-1000)
      return
    }
    var appId: String
    var partnerId: String
    var nonceStr: String
    var packageValue: String
    var prepayId: String
    var sign: String
    var timestamp: String
    appId = sdk["appid"].toString()
    timestamp = sdk["timestamp"].toString()
    sign = sdk["sign"].toString()
    nonceStr = sdk["noncestr"].toString()
    partnerId = sdk["partnerid"].toString()
    packageValue = sdk["package"].toString()
    prepayId = sdk["prepayid"].toString()
    val api: IWXAPI = WXAPIFactory.createWXAPI(activity, appId)
    // If the WeChat app is absent the listener gets -1001; otherwise sendReq hands the request
    // over and nothing calls the listener from this method.
    if (!api.isWXAppInstalled) {
      listener.onError(-1001)
    } else {
      val req = PayReq()
      req.appId = appId
      req.sign = sign
      req.timeStamp = timestamp
      req.nonceStr = nonceStr
      req.partnerId = partnerId
      req.packageValue = packageValue
      req.prepayId = prepayId
      api.sendReq(req)
    }
  }

  fun payAlipay(sdk: Map<String, Any>?, activity: Activity, listener: PayListener) {
    if (sdk == null) {
      listener.onError(-1)
      return
    }
    // payV2 blocks until the Alipay flow ends, so it runs off the main thread.
    Thread { runAlipay(sdk, activity, listener) }.start()
  }

  private fun runAlipay(sdk: Map<String, Any>, activity: Activity, listener: PayListener) {
    val sign = sdk["wakeup"]
    val task = PayTask(activity)
    val result = task.payV2(sign.toString(), true)
    // Reporting on the UI thread lets callers answer a Flutter result directly from the listener.
    activity.runOnUiThread { notifyAlipayResult(result, listener) }
  }

  private fun notifyAlipayResult(result: Map<String, String>, listener: PayListener) {
    val aliPayResult = alipay.PayResult(result)
    val resultStatus = aliPayResult.getResultStatus()
    // Status 9000 means success. Each listed status passes through as the same number, so "6001"
    // gives onError(6001). Any other status, including null, gives -1.
    if (TextUtils.equals(resultStatus, "9000")) {
      listener.onSuccess()
    } else {
      val err = when {
        TextUtils.equals(resultStatus, "8000") -> {
          8000
        }
        TextUtils.equals(resultStatus, "4000") -> {
          4000
        }
        TextUtils.equals(resultStatus, "5000") -> {
          5000
        }
        TextUtils.equals(resultStatus, "6001") -> {
          6001
        }
        TextUtils.equals(resultStatus, "6002") -> {
          6002
        }
        TextUtils.equals(resultStatus, "6004") -> {
          6004
        }
        else -> {
          -1
        }
      }
      listener.onError(err)
    }
  }

  interface PayListener {
    fun onSuccess()

    fun onError(code: Int)
  }
}
