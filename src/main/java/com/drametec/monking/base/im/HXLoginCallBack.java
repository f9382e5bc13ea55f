/*
 * Callback for the IM login, reporting success, failure with a code and message, or progress.
 */
package com.drametec.monking.base.im;

/**
 * 即时通讯登录回调
 */
public interface HXLoginCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
