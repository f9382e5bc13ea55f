/*
 * Returns the Tencent and WeChat app ids through one eagerly created shared instance; both getters
 * return fixed strings.
 */
package com.drametec.monking.third.auth;

/**
 * 第三方登录的应用 id
 */
public class WeChatAuthConfig {

    private static final WeChatAuthConfig instance = new WeChatAuthConfig();

    public static WeChatAuthConfig getInstance() {
        return instance;
    }

    public String getTencentAppId() {
        return "YOUR_TENCENT_APP_ID";
    }

    public String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }
}
