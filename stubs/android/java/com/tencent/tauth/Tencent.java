// Stand-in for the Tencent QQ Open SDK's Tencent class, which no registry serves; signs in to nothing remote.
package com.tencent.tauth;

import android.content.Context;

/** QQ sign-in entry point for one app id. */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
