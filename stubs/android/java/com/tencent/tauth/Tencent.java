// Stand-in for the Tencent QQ Open SDK's Tencent class, which no registry serves; signs in to nothing remote.
package com.tencent.tauth;

import android.content.Context;

/** QQ sign-in entry point for one app id. */
public class Tencent {

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }
}
