/*
 * Receives message, notification, command and registration callbacks from the push SDK's
 * PushMessageReceiver. Each one only logs the message's toString() through LogLess; nothing is
 * stored or forwarded.
 */
package com.drametec.monking.base.push;

import android.content.Context;

import com.zallavex.lesscode.core.LogLess;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // A null message would throw a NullPointerException from toString here, and the same holds
        // for the other four callbacks.
        LogLess.$d("onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogLess.$d("onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogLess.$d("onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogLess.$d("onCommandResult is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogLess.$d("onReceiveRegisterResult is called. " + message.toString());
    }
}
