// Stand-in for the maker's analytics SDK (us.renbenix.bigdata): BDConfig and its Builder hold the
// settings handed to them.
package us.renbenix.bigdata.config;

import android.app.Application;

public final class BDConfig {
    public final Application application;
    public final boolean debug;
    public final String channel;

    private BDConfig(Builder builder) {
        application = builder.application;
        debug = builder.debug;
        channel = builder.channel;
    }

    public static final class Builder {
        private final Application application;
        private boolean debug;
        private String channel;

        public Builder(Application application) { this.application = application; }

        public Builder setDebug(boolean debug) { this.debug = debug; return this; }

        public Builder setChannel(String channel) { this.channel = channel; return this; }

        public BDConfig build() { return new BDConfig(this); }
    }
}
