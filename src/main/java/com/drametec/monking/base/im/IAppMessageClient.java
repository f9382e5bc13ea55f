/*
 * Contract for the app's instant-messaging client. It covers setup, listener registration, account
 * creation, login to two services, logout, login state and sending ChatMessage objects. Callers
 * reach the one instance through AppMessageClientHolder.
 */
package com.drametec.monking.base.im;

import android.content.Context;

import com.drametec.monking.base.model.ChatMessage;

/**
 * 即时通讯客户端：登录、收发消息
 */
public interface IAppMessageClient {

    void init(Context context);

    void registMessageClient();

    void unregistMessageClient();

    void createAccount(String username, String password);

    String getCurrentUser();

    void loginForHX(String username, String password, HXLoginCallBack callBack);

    void loginForTencent(String userSign, String token);

    /**
     * The logout overloads differ only in whether the outcome is reported through a
     * LogoutCallBack.
     */
    void logout();

    void logout(LogoutCallBack callBack);

    boolean isImLoginSuccess();

    void logoutForLocal(LogoutCallBack callBack);

    void sendMessage(ChatMessage message);

    void sendMessage(ChatMessage message, boolean alreadySaved);

    void sendMessage(ChatMessage message, SendMessageCallBack callBack);
}
