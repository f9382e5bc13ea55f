// Stand-in for the Huawei Push SDK's PushEventReceiver, which no registry serves.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

/**
 * Base receiver for push callbacks. Register subclasses in the manifest for the PushReceiver
 * ACTION_* broadcasts; the intent extras are passed on as the callbacks' Bundle.
 */
public abstract class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (PushReceiver.ACTION_TOKEN.equals(action)) {
            onToken(context, extras.getString(PushReceiver.EXTRA_TOKEN), extras);
        } else if (PushReceiver.ACTION_MESSAGE.equals(action)) {
            onPushMsg(context, extras.getByteArray(PushReceiver.EXTRA_MESSAGE), extras);
        } else if (PushReceiver.ACTION_EVENT.equals(action) && extras.getString(PushReceiver.EXTRA_EVENT) != null) {
            onEvent(context, PushReceiver.Event.valueOf(extras.getString(PushReceiver.EXTRA_EVENT)), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}
