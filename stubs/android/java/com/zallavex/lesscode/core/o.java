/* Stand-in for the LessCode utility library (not served by any registry): LogLess. */
package com.zallavex.lesscode.core;

import android.util.Log;

/** Logging with the tag configured in {@link a_2}. */
public class o {

    static final String TAG = "LessCode";

    /** Whether the "LessCode" tag is loggable at VERBOSE (adb shell setprop log.tag.LessCode V). */
    public static final boolean a = Log.isLoggable(TAG, Log.VERBOSE);

    /** Debug log; written only in debug mode or when {@link #a} is set. */
    public static void a(String format, Object... args) {
        if (a_2.debug || a) {
            Log.d(a_2.tag, text(format, args));
        }
    }

    /** Error log; always written. */
    public static void b(String format, Object... args) {
        Log.e(a_2.tag, text(format, args));
    }

    private static String text(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
