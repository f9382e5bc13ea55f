// Stand-in for the Hyphenate IM SDK's NetUtils, which no registry serves.
package com.hyphenate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network check. */
public class NetUtils {

    /** True when the device has a connected network. */
    public static boolean hasNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // No ACCESS_NETWORK_STATE permission: assume there is a network.
            return true;
        }
    }
}
