// Stand-in for GrowingIO's com.growingio.android.sdk.collection.GrowingIO: start keeps the
// application and configuration it is handed.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

public class GrowingIO extends AbstractGrowingIO {
    public Application application;
    public Configuration configuration;

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        GrowingIO instance = (GrowingIO) getInstance();
        instance.application = application;
        instance.configuration = configuration;
        Log.i("GrowingIO", "started, channel " + configuration.channel);
        return instance;
    }
}
