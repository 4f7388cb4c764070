/*
 * Receives payment responses from the WeChat SDK and passes them to the pending result held by
 * PayHandler. Each incoming intent, from onCreate or onNewIntent, goes to wxApi.handleIntent,
 * which calls back onReq or onResp on this activity.
 */
package com.selnozo.snowwall.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.annotation.Keep

import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import app.pay.PayHandler

@Keep
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    val APP_ID = "YOUR_WECHAT_APP_ID"
    /**
     * This is assigned in onCreate, and onNewIntent relies on it already being set.
     */
    private lateinit var wxApi: IWXAPI


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID)
        wxApi.handleIntent(intent, this)
    }
    @Instrumented
    override fun onNewIntent(intent: Intent?) {
        VdsAgent.onNewIntent(this, intent)
        super.onNewIntent(intent)
        // Updates the activity's current intent to the newest one before it is handled.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }
    override fun onReq(req: BaseReq?) {}

    /**
     * Only pay responses are handled. The error code completes the pending result, which is then
     * cleared so it completes once, and the activity finishes. Other response types leave it open.
     */
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayHandler.pendingResult?.success(resp.errCode)
            PayHandler.pendingResult = null
            finish()
        }
    }
}
