/* Stand-in for the LessCode utility library (not served by any registry): AppLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Version information of the app, read from its package info. */
public class AppLess {

    /** The app's versionCode. */
    public static int $vercode() {
        return info().versionCode;
    }

    /** The app's versionName. */
    public static String $vername() {
        return info().versionName;
    }

    private static PackageInfo info() {
        Context c = $.context();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
