/*
 * Lazily builds one shared Tencent SDK instance for QQ login from the app id in WeChatAuthConfig.
 * It keeps only the application context and ignores contexts passed on later calls.
 */
package com.drametec.monking.third.auth;

import android.content.Context;

import com.tencent.tauth.Tencent;

/**
 * QQ登录
 */

public class TencentManager {

    private static TencentManager instance;
    private Tencent tencent;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TencentManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentManager(context);
        }
        return instance;
    }

    private TencentManager(Context context) {
        tencent = Tencent.createInstance(WeChatAuthConfig.getInstance().getTencentAppId(),
                context.getApplicationContext());
    }

    public Tencent getTencent() {
        return tencent;
    }
}
