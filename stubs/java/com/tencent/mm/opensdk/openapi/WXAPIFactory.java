// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WXAPIFactory hands out an API that
// records and logs what it is handed (WeChat itself is never reached).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    /** The app id of the last registerApp. */
    public static volatile String registeredAppId;
    /** The last request handed to sendReq. */
    public static volatile BaseReq lastRequest;

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private final String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registeredAppId = id;
            Log.i("WeChat", "registerApp " + id);
            return true;
        }

        /** Installed when the host's package manager knows WeChat's package. */
        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            Log.i("WeChat", "sendReq " + appId + " " + req);
            return true;
        }

        /** Hands WeChat's pay answer, carried in the intent's extras, to the handler. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(BaseResp.EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
            Log.i("WeChat", "pay response " + resp.errCode);
            handler.onResp(resp);
            return true;
        }
    }
}
