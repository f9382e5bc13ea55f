/*
 * Implements IAppMessageClient on top of the Hyphenate EMClient singleton. init configures the
 * SDK, registMessageClient attaches a message listener and a connection listener, the login and
 * logout methods drive the session, and sends are passed to HXMessageHandler. Received text
 * messages and delivery acks go from the message listener into HXMessageHandler's static dispatch
 * methods. Disconnect codes become a bus event or a toast on the main thread. Besides the two
 * listeners, the only state kept is loginSuccess: the login success callback sets it, each logout
 * path clears it on success, and HXMessageHandler reads it through AppMessageClientHolder when a
 * send fails.
 */
package com.drametec.monking.im.hx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.MessageOtherDevice;
import com.drametec.monking.base.im.HXLoginCallBack;
import com.drametec.monking.base.im.IAppMessageClient;
import com.drametec.monking.base.im.LogoutCallBack;
import com.drametec.monking.base.im.SendMessageCallBack;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.view.CustomToast;

import java.util.List;

/**
 * 环信聊天封装类
 */
public class HXAppMessageClient implements IAppMessageClient {

    /**
     * The listener fields let registMessageClient remove the instances it attached earlier before
     * adding new ones, so repeated calls do not stack callbacks.
     */
    private EMConnectionListener connectionListener;
    private EMMessageListener messageListener;
    /**
     * Set by a successful loginForHX and cleared by a logout; isImLoginSuccess reports it.
     */
    private boolean loginSuccess = false;

    @Override
    public void init(Context context) {
        // Friend invitations are not accepted automatically.
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);

        EMClient.getInstance().init(context, options);
        // Debug mode is switched on unconditionally, not only for debug builds.
        EMClient.getInstance().setDebugMode(true);
    }

    /**
     * 注册聊天监听
     * */
    @Override
    public void registMessageClient() {
        // The old listener is removed and nulled first, so the null check below always builds a
        // fresh instance.
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
            messageListener = null;
        }

        if (messageListener == null) {
            messageListener = new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> list) {
                    // Only this callback and delivery acks are forwarded to HXMessageHandler; the
                    // other callbacks only call LogLess.$d.
                    HXMessageHandler.dispatchReceived(list);
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> list) {
                    LogLess.$d("onCmdMessageReceived");
                }

                @Override
                public void onMessageReadAckReceived(List<EMMessage> list) {
                    LogLess.$d("onMessageReadAckReceived");
                }

                @Override
                public void onMessageDeliveryAckReceived(List<EMMessage> list) {
                    LogLess.$d("onMessageDeliveryAckReceived");
                    // Delivery acks are logged and also forwarded for status handling.
                    HXMessageHandler.dispatchStatus(list);
                }

                @Override
                public void onMessageChanged(EMMessage emMessage, Object change) {
                    LogLess.$d("onMessageChanged");
                }
            };
        }

        // The same remove-then-recreate step is applied to the connection listener.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
            connectionListener = null;
        }

        if (connectionListener == null) {
            connectionListener = new EMConnectionListener() {
                @Override
                public void onConnected() {
                    LogLess.$d("============================onConnected.");
                }

                @Override
                public void onDisconnected(final int code) {
                    LogLess.$d("============================onDisconnected:" + code);
                    // Posting to the main looper lets CustomToast.show and the bus post run on the
                    // UI thread, whatever thread delivers onDisconnected.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Any code other than these two is only logged above.
                            if (code == 206) {
                                //被挤下线
                                RxBus.getInstance().post(new MessageOtherDevice());
                            } else if (code == 2) {
                                // 网络错误
                                if (NetUtils.hasNetwork(UserSession.getContext())) {
                                    LogLess.$d("Has Network But EMError.NETWORK_ERROR");
                                } else {
                                    CustomToast.show(UserSession.getContext(), "当前网络不可用，请检查网络设置");
                                }
                            }
                        }
                    });
                }
            };
        }

        // Listeners are added only after any older ones from this client were removed, so only the
        // newest pair stays attached.
        EMClient.getInstance().addConnectionListener(connectionListener);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * 取消注册聊天监听
     * */
    @Override
    public void unregistMessageClient() {
        // Only the message listener is detached here. The connection listener stays registered,
        // and its field keeps the reference, so a later registMessageClient removes it before
        // adding a new one.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * 注册环信
     * */
    @Override
    public void createAccount(String username, String password) {
        try {
            // A HyphenateException is only printed, so the caller cannot tell whether the account
            // was created.
            EMClient.getInstance().createAccount(username, password);//同步方法
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前登录用户
     * */
    @Override
    public String getCurrentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    /**
     * 登录环信
     * */
    @Override
    public void loginForHX(String username, String password, final HXLoginCallBack callBack) {
        // All three SDK callbacks are relayed to callBack, which must be non-null. Only onSuccess
        // sets loginSuccess, so an error leaves the flag at its previous value.
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                loginSuccess = true;
                callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                callBack.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
                callBack.onProgress(progress, status);
            }
        });
    }

    /**
     * Does nothing in this Hyphenate client.
     */
    @Override
    public void loginForTencent(String userSign, String token) {
        //腾讯im
    }

    /**
     * 登出环信 同步
     * */
    @Override
    public void logout() {
        // true asks the SDK to unbind the device token as well. The flag is cleared only after the
        // call returns.
        EMClient.getInstance().logout(true);
        loginSuccess = false;
    }

    /**
     * 登出环信 异步
     * */
    @Override
    public void logout(final LogoutCallBack callBack) {
        // Uses the same unbind flag as the synchronous logout. loginSuccess is cleared only in
        // onSuccess, so after an error isImLoginSuccess still reports true.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                loginSuccess = false;
                callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                LogLess.$d("code:" + code + ", reason:" + error);
                // Only the reason text reaches the caller; the numeric code goes to LogLess.$d.
                callBack.onError(error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    @Override
    public boolean isImLoginSuccess() {
        return loginSuccess;
    }

    /**
     * 本地登出环信
     * */
    @Override
    public void logoutForLocal(final LogoutCallBack callBack) {
        // false keeps the device token bound and only ends the local session. The flag and
        // callback handling match logout(callBack).
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                loginSuccess = false;
                callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                LogLess.$d("local code:" + code + ", reason:" + error);
                callBack.onError(error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    @Override
    public void sendMessage(ChatMessage message) {
        // Defaults to alreadySaved=false, so HXMessageHandler stores the message and attaches the
        // status callback.
        sendMessage(message, false);
    }

    /**
     * 发送message
     * */
    @Override
    public void sendMessage(ChatMessage message, boolean alreadySaved) {
        // This is set before the handoff, so the value is already in place when HXMessageHandler
        // saves and serializes the message.
        message.setLocal_read(1);
        HXMessageHandler.sendMessage(message, alreadySaved);
    }

    /**
     * 发送带回调的消息
     * */
    @Override
    public void sendMessage(ChatMessage message, SendMessageCallBack callBack) {
        // This path skips local storage and bus events, so only callBack learns the outcome.
        HXMessageHandler.sendBurnMessage(message, callBack);
    }
}
