// Stand-in for the TalkingData analytics SDK (TCAgent), which no registry serves; records nothing remote.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/** Analytics entry point: keeps the configuration and the application context, sends nothing. */
public final class TCAgent {

    /** Logs SDK calls to logcat (tag "TCAgent") when true. */
    public static boolean LOG_ON = false;

    private static String appId;
    private static String channel;
    private static boolean reportUncaughtExceptions;

    private TCAgent() {
    }

    /** Stores the app id and channel and publishes the application context as {@link ab#mContext}. */
    public static synchronized void init(Context context, String appId, String channel) {
        Context app = context.getApplicationContext();
        ab.mContext = app != null ? app : context;
        TCAgent.appId = appId;
        TCAgent.channel = channel;
        if (LOG_ON) {
            Log.i("TCAgent", "init appId=" + appId + " channel=" + channel);
        }
    }

    public static void setReportUncaughtExceptions(boolean report) {
        reportUncaughtExceptions = report;
    }
}
