// Stand-in for GrowingIO's com.growingio.android.sdk.collection.AbstractGrowingIO: the SDK instance
// records and logs each tracked event with its attributes (nothing is sent).
package com.growingio.android.sdk.collection;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class AbstractGrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    /** Each tracked event as "name attributes-json", oldest first. */
    public final List<String> tracked = new ArrayList<>();

    public static AbstractGrowingIO getInstance() { return INSTANCE; }

    public AbstractGrowingIO track(String eventId, JSONObject attributes) {
        String event = eventId + " " + attributes;
        tracked.add(event);
        Log.i("GrowingIO", "track " + event);
        return this;
    }
}
