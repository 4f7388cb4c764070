// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: QQ itself is never reached. Each share
// records and logs the last request it was handed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    /** "qq" or "qzone", and the params of the last share. */
    public static volatile String lastShareTarget;
    public static volatile Bundle lastShareParams;

    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        Log.i("QQ", "createInstance " + appId);
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", params);
    }

    private static void record(String target, Bundle params) {
        lastShareTarget = target;
        lastShareParams = params;
        Log.i("QQ", "share to " + target + " " + params);
    }
}
