// Stand-in for GrowingIO's com.growingio.android.sdk.autoburry.VdsAgent: the hook that GrowingIO
// places in activities' onNewIntent; it logs the intent handed to it.
package com.growingio.android.sdk.autoburry;

import android.content.Intent;
import android.util.Log;

public final class VdsAgent {
    private VdsAgent() {}

    public static void onNewIntent(Object activity, Intent intent) {
        Log.i("GrowingIO", "onNewIntent " + activity.getClass().getName() + " " + intent);
    }
}
