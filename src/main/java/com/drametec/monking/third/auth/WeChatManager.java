/*
 * Lazily builds one shared IWXAPI from the WeChat app id in WeChatAuthConfig and registers that id
 * during construction, so getInstance always returns a registered API. It wraps the install check
 * and the intent handling that routes WeChat responses to an IWXAPIEventHandler.
 */
package com.drametec.monking.third.auth;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信 API 管理
 */

public class WeChatManager {

    private static WeChatManager instance;
    private IWXAPI wxApi;

    /**
     * synchronized, so only one instance is built; contexts passed after the first call are
     * ignored.
     */
    public static synchronized WeChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatManager(context);
        }
        return instance;
    }

    private WeChatManager(Context context) {
        // The application context is stored so that no Activity outlives its screen through this
        // singleton.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(),
                WeChatAuthConfig.getInstance().getWxAppId());
        wxApi.registerApp(WeChatAuthConfig.getInstance().getWxAppId());
    }

    public boolean isInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        wxApi.handleIntent(intent, handler);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
