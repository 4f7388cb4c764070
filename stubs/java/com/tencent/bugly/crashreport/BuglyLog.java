// Stand-in for Bugly's com.tencent.bugly.crashreport.BuglyLog: writes to the Android log only (no
// log is attached to crash reports or uploaded).
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class BuglyLog {
    private BuglyLog() {}

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
