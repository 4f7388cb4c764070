// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WXAPIFactory hands out an API that
// records and logs what it is handed (WeChat itself is never reached).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

public final class WXAPIFactory {
    /** The app id of the last registerApp. */
    public static volatile String registeredAppId;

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
    }
}
