// Stand-in for Bugly's com.tencent.bugly.crashreport.CrashReport: keeps the app id, strategy and
// user data it is handed and logs them (no crash is collected or uploaded).
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashReport {
    public static String appId;
    public static UserStrategy strategy;
    public static final Map<String, String> userData = new LinkedHashMap<>();

    private CrashReport() {}

    public static class UserStrategy {
        public String appChannel;
        public String appVersion;

        public UserStrategy(Context context) {}

        public UserStrategy setAppChannel(String channel) { appChannel = channel; return this; }

        public UserStrategy setAppVersion(String version) { appVersion = version; return this; }
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
        Log.i("Bugly", "init " + id + " channel " + userStrategy.appChannel + " version " + userStrategy.appVersion);
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
        Log.i("Bugly", "user data " + key + "=" + value);
    }
}
