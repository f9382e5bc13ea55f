/* Stand-in for the LessCode utility library (not served by any registry): global configuration. */
package com.zallavex.lesscode.core;

import android.content.Context;

/**
 * Global LessCode configuration: the application context the other helpers use, and the log
 * settings. Set up once with {@code a_2.a().a(context).a(debug, tag).b()}.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    static volatile Context context;
    static volatile boolean debug;
    static volatile String tag = o.TAG;

    public static a_2 a() {
        return INSTANCE;
    }

    /** Sets the context; its application context is kept. */
    public a_2 a(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
        return this;
    }

    /** Turns debug logging on or off and sets the log tag. */
    public a_2 a(boolean debugLog, String logTag) {
        debug = debugLog;
        if (logTag != null) {
            tag = logTag;
        }
        return this;
    }

    /** Checks the configuration; throws when no context was given. */
    public void b() {
        context();
    }

    /** The configured context; throws when none was given. */
    static Context context() {
        Context c = context;
        if (c == null) {
            throw new IllegalStateException("LessCode: call a_2.a().a(context) first");
        }
        return c;
    }
}
