/*
 * Gives static access to the application context that BaseApplication stores in UserSession at
 * startup.
 */
package com.drametec.monking.base.config;

import android.content.Context;

/**
 * 应用的上下文
 */
public class AppContext {

    public static Context getContext() {
        return UserSession.getContext();
    }
}
