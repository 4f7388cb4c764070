// Stand-in for GrowingIO's com.growingio.android.sdk.collection.Configuration: holds the settings
// that its builder calls are handed.
package com.growingio.android.sdk.collection;

public class Configuration {
    public boolean trackAllFragments;
    public long flushInterval;
    public boolean debugMode;
    public String channel;
    public boolean readClipBoardEnable;

    public Configuration trackAllFragments() { trackAllFragments = true; return this; }

    public Configuration setFlushInterval(long interval) { flushInterval = interval; return this; }

    public Configuration setDebugMode(boolean debug) { debugMode = debug; return this; }

    public Configuration setChannel(String channel) { this.channel = channel; return this; }

    public Configuration setReadClipBoardEnable(boolean enable) { readClipBoardEnable = enable; return this; }
}
