// Stand-in for the Hyphenate IM SDK's EMLog, which no registry serves.
package com.hyphenate.util;

import android.util.Log;

/** The SDK's logger, silent unless EMClient.setDebugMode(true). */
public class EMLog {

    public static volatile boolean debugMode;

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }
}
