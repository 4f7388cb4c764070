/*
 * Drives the "pg_pay" channel: the platform version, order ids, and "pay" for two ways. Way "101"
 * goes through PayTask and answers from its status. Way "201" goes through the WeChat open SDK: it
 * answers at once when the sdk map or the WeChat package is missing, and otherwise builds a PayReq
 * and leaves the reply pending until a WXPayEntryActivity is created with the payment response.
 */
package app.pay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import example.EngineHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayHandlerTest {
    private val host = EngineHost(listOf(PayPlugin()))
    /**
     * Each value is distinct, so the PayReq check below can tell which field received which key.
     */
    private val wechatSdk = mapOf("appid" to "wx1", "partnerid" to "p", "prepayid" to "pp", "noncestr" to "n",
        "timestamp" to "1", "package" to "Sign=WXPay", "sign" to "s")

    /**
     * wait is passed to host.call. The WeChat loop passes 0 so the reply can be inspected while
     * still pending.
     */
    private fun pay(way: String, sdk: Map<String, String>?, wait: Long = 5000) =
        host.call("pg_pay", "pay", mapOf("way" to way, "orderID" to "o1", "sdk" to sdk), wait)

    @Test
    fun getPlatformVersion() {
        assertTrue((host.call("pg_pay", "getPlatformVersion").value as String).startsWith("Android "))
    }

    @Test
    fun createOrderIdIsAUuidsHexThenTheClock() {
        val before = System.currentTimeMillis()
        val id = host.call("pg_pay", "createOrderId").value as String
        assertTrue(id, id.matches(Regex("[0-9a-f]{32}\\d+")))
        // 32 lowercase hex characters, then the current time in milliseconds, which must fall
        // between the readings taken before and after the call.
        assertTrue(id.substring(32).toLong() in before..System.currentTimeMillis())
    }

    @Test
    fun alipayAnswersTheStatusCodeUnpaidAndZeroWhenPaid() {
        // Status "6001" is answered as the integer 6001, and the order string given as wakeup
        // reaches PayTask unchanged.
        assertEquals(6001, pay("101", mapOf("wakeup" to "order")).value)
        assertEquals("order", PayTask.lastOrderInfo)
        PayTask.status = "9000"
        try {
            // Status "9000" is answered as 0.
            assertEquals(0, pay("101", mapOf("wakeup" to "order")).value)
        } finally {
            // PayTask.status is shared static state, so it is put back to "6001" even when the
            // assertion fails.
            PayTask.status = "6001"
        }
    }

    @Test
    fun wechatAnswersAtOnceWithoutSdkOrWeChat() {
        // No sdk map answers -1000. An sdk map without the WeChat package installed answers -1001.
        assertEquals(-1000, pay("201", null).value)
        assertEquals(-1001, pay("201", wechatSdk).value)
    }

    @Test
    fun wechatPayIsCompletedByEachEntryActivity() {
        // With the WeChat package present, the pay request is sent and the reply waits for the
        // entry activity.
        shadowOf(host.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        for ((activity, errCode) in listOf(com.selnozo.snowwall.wxapi.WXPayEntryActivity::class.java to -2,
                us.renbenix.idcamera.wxapi.WXPayEntryActivity::class.java to 0)) {
            val reply = pay("201", wechatSdk, 0)
            assertFalse(reply.done)
            val req = WXAPIFactory.lastRequest as PayReq
            assertEquals(listOf("wx1", "p", "pp", "n", "1", "Sign=WXPay", "s"),
                listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign))
            val answer = Intent(host.activity, activity)
                .putExtra(BaseResp.EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(BaseResp.EXTRA_ERR_CODE, errCode)
            val entry: Activity = Robolectric.buildActivity(activity, answer).create().get()
            // Creating the entry activity with a pay response answers the pending reply with its
            // err code and finishes the activity.
            assertEquals(errCode, reply.value)
            assertTrue(entry.isFinishing)
        }
    }
}
