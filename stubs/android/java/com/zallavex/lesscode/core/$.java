/* Stand-in for the LessCode utility library (not served by any registry): global configuration. */
package com.zallavex.lesscode.core;

import android.content.Context;

/**
 * Global LessCode configuration: the application context the other helpers use, and the log
 * settings. Set up once with {@code $.getInstance().context(context).log(debug, tag).build()}.
 */
public class $ {

    private static final $ INSTANCE = new $();

    static volatile Context context;
    static volatile boolean debug;
    static volatile String tag = LogLess.TAG;

    public static $ getInstance() {
        return INSTANCE;
    }

    /** Sets the context; its application context is kept. */
    public $ context(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
        return this;
    }

    /** Turns debug logging on or off and sets the log tag. */
    public $ log(boolean debugLog, String logTag) {
        debug = debugLog;
        if (logTag != null) {
            tag = logTag;
        }
        return this;
    }

    /** Checks the configuration; throws when no context was given. */
    public void build() {
        context();
    }

    /** The configured context; throws when none was given. */
    static Context context() {
        Context c = context;
        if (c == null) {
            throw new IllegalStateException("LessCode: call $.getInstance().context(context) first");
        }
        return c;
    }
}
