/*
 * Result of sending one message: onSuccess, or onError with a reason text.
 */
package com.drametec.monking.base.im;

/**
 * 消息发送回调
 */
public interface SendMessageCallBack {

    void onSuccess();

    void onError(String reason);
}
