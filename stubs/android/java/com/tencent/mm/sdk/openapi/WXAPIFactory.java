// Stand-in for the WeChat SDK's WXAPIFactory, which no registry serves; talks to no WeChat app or server.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/** Creates {@link IWXAPI} instances. */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The context and the app id are ignored here, while the real factory binds the API to
        // them.
        return new LocalApi();
    }

    /** Without a WeChat channel: WeChat counts as not installed and no intent comes from it. */
    private static final class LocalApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
