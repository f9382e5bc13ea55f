// Stand-in for the WeChat SDK's IWXAPI, which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** WeChat API for one app id. */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Returns whether the intent came from WeChat and was passed to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
