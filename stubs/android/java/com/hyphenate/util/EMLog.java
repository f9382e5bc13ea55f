package com.hyphenate.util;

import android.util.Log;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: its logger, silent
 * unless EMClient.setDebugMode(true).
 */
public class EMLog {

    public static volatile boolean debugMode;

    public static void d(String tag, String msg) {
        if (debugMode) Log.d(tag, msg);
    }
}
