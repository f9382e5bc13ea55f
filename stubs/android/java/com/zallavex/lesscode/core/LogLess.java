/* Stand-in for the LessCode utility library (not served by any registry): LogLess. */
package com.zallavex.lesscode.core;

import android.util.Log;

/** Logging with the tag configured in {@link $}. */
public class LogLess {

    static final String TAG = "LessCode";

    /** Whether the "LessCode" tag is loggable at VERBOSE (adb shell setprop log.tag.LessCode V). */
    public static final boolean DEBUG_TAG_LOG = Log.isLoggable(TAG, Log.VERBOSE);

    /** Debug log; written only in debug mode or when {@link #DEBUG_TAG_LOG} is set. */
    public static void $d(String format, Object... args) {
        if ($.debug || DEBUG_TAG_LOG) {
            Log.d($.tag, text(format, args));
        }
    }

    /** Error log; always written. */
    public static void $e(String format, Object... args) {
        Log.e($.tag, text(format, args));
    }

    private static String text(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
