// Stand-in for the Bugtags bug-report SDK, which no registry serves; reports nothing remote.
package com.bugtags.library;

import android.app.Application;

/** Keeps the app key and the invocation event (how the report UI would be opened). */
public final class Bugtags {

    public static final int BTGInvocationEventNone = 0;
    public static final int BTGInvocationEventShake = 1;
    public static final int BTGInvocationEventBubble = 2;

    private static String appKey;
    private static int invocationEvent = BTGInvocationEventNone;

    private Bugtags() {
    }

    public static synchronized void start(String appKey, Application application, int invocationEvent) {
        Bugtags.appKey = appKey;
        Bugtags.invocationEvent = invocationEvent;
    }

    public static synchronized void setInvocationEvent(int invocationEvent) {
        Bugtags.invocationEvent = invocationEvent;
    }
}
