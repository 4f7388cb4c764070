// Stand-in for the maker's analytics SDK (bigdata.BigDataSdk): records and logs what init, start
// and track are handed (nothing is sent).
package bigdata;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import us.renbenix.bigdata.config.BDConfig;

public final class BigDataSdk {
    public static BDConfig config;
    public static boolean started;
    /** Each tracked event as "event attributes", oldest first. */
    public static final List<String> tracked = new ArrayList<>();

    private BigDataSdk() {}

    public static void init(BDConfig bdConfig) {
        config = bdConfig;
        Log.i("BigData", "init channel " + bdConfig.channel);
    }

    public static void start() {
        started = true;
        Log.i("BigData", "start");
    }

    public static void track(String event, String attributes) {
        tracked.add(event + " " + attributes);
        Log.i("BigData", "track " + event + " " + attributes);
    }
}
