/*
 * Receives WeChat SDK callback intents for this app and forwards the result of a WeChat Pay
 * request to the Flutter side. Each incoming intent, at creation or later via onNewIntent, is
 * dispatched by IWXAPI to onReq or onResp. A pay response completes the pending MethodChannel
 * result held by PayHandler with the error code and then closes the activity.
 */
package us.renbenix.idcamera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import app.pay.PayHandler;

import io.flutter.plugin.common.MethodChannel;

@Keep
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI wxApi;

    public final String getAPP_ID() {
        return APP_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Responses of other types are ignored and leave the activity open.
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            MethodChannel.Result result = PayHandler.Companion.getPendingResult();
            // Null when no Dart call is waiting, so the code is dropped but the activity still
            // finishes.
            if(result != null){
                result.success(baseResp.errCode);
            }
            finish();
        }
    }
}
