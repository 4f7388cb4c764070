// Stand-in for Flutter's io.flutter.Log (Flutter's Android embedding is not served by a registry).
package io.flutter;

/** Forwards to android.util.Log, as the embedding does. */
public final class Log {
    private Log() {}

    public static void d(String tag, String message) { android.util.Log.d(tag, message); }

    public static void i(String tag, String message) { android.util.Log.i(tag, message); }

    public static void w(String tag, String message) { android.util.Log.w(tag, message); }

    public static void e(String tag, String message) { android.util.Log.e(tag, message); }
}
