// Stand-in for the Xiaomi MiPush SDK's PushMessageReceiver, which no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Base receiver for push callbacks. Register subclasses in the manifest for {@link #ACTION}; each
 * broadcast carries a type ({@link #EXTRA_TYPE}) and a message ({@link #EXTRA_MESSAGE}).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_TYPE = "mipush_type";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final int TYPE_PASS_THROUGH = 1;
    public static final int TYPE_NOTIFICATION_CLICKED = 2;
    public static final int TYPE_NOTIFICATION_ARRIVED = 3;
    public static final int TYPE_COMMAND = 4;
    public static final int TYPE_REGISTER = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        // Dispatch runs on this stub's own type extra, and a missing or unknown type (0) is
        // dropped; MiPush delivers its messages through its own intents.
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) message);
                break;
            case TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) message);
                break;
            case TYPE_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) message);
                break;
            case TYPE_COMMAND:
                onCommandResult(context, (MiPushCommandMessage) message);
                break;
            case TYPE_REGISTER:
                onReceiveRegisterResult(context, (MiPushCommandMessage) message);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
