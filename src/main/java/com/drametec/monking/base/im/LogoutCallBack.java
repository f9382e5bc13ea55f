/*
 * Result of an IM logout: onSuccess, or onError with a reason text.
 */
package com.drametec.monking.base.im;

/**
 * 即时通讯退出回调
 */
public interface LogoutCallBack {

    void onSuccess();

    void onError(String reason);
}
