// Stand-in for the TalkingData analytics SDK (TCAgent), which no registry serves; records nothing remote.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/** Analytics entry point: publishes the application context, sends nothing. */
public final class TCAgent {

    /** Logs SDK calls to logcat (tag "TCAgent") when true. */
    public static boolean LOG_ON = false;

    private TCAgent() {
    }

    /** Publishes the application context as {@link ab#mContext}; app id and channel go nowhere. */
    public static void init(Context context, String appId, String channel) {
        Context app = context.getApplicationContext();
        ab.mContext = app != null ? app : context;
        if (LOG_ON) {
            Log.i("TCAgent", "init appId=" + appId + " channel=" + channel);
        }
    }

    /** There is no crash reporting here, so this changes nothing. */
    public static void setReportUncaughtExceptions(boolean report) {
    }
}
