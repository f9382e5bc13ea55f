// Stand-in for Mob ShareSDK, which no registry serves: there is no share service to start.
package cn.sharesdk.framework;

import android.content.Context;

/** Sharing goes through the Android share chooser, so there is nothing to initialise or stop. */
public final class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
