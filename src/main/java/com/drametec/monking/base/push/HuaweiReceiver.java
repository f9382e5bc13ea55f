/*
 * Handles push agent SDK callbacks, mostly by logging them. A new token is posted as a
 * HuaweiTokenEvent on the RxBus so other parts of the app receive it. Payload bytes are decoded as
 * UTF-8 and logged. An opened or button-clicked notification is dismissed by its id, and plugin
 * report results are labelled and logged.
 */
package com.drametec.monking.base.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.event.HuaweiTokenEvent;

/**
 * 华为推送接收器
 */
public class HuaweiReceiver extends PushEventReceiver {


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        LogLess.$d("###########################onToken:" + content);
        // Only the token goes into the event; belongId is read from extras just for the log line.
        com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new HuaweiTokenEvent(token));
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            LogLess.$d("###########################onPushMsg:" + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A decoding failure is caught, so this returns false whether or not the payload decodes.
        return false;
    }


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // pushNotifyId defaults to 0 when it is absent, and 0 is treated as having no
            // notification to cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            LogLess.$d("###########################onEvent:" + content);
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int TYPE_LBS = 1;
            final int TYPE_TAG = 2;
            int type = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            String content = "";
            // reportType 1 picks the LBS label and 2 picks the TAG label; any other value,
            // including the -1 default, logs an empty label.
            if (TYPE_LBS == type) {
                content = "LBS report result :";
            } else if (TYPE_TAG == type) {
                content = "TAG report result :";
            }
            LogLess.$d("###########################onEvent:" + content);
        }
        // super.onEvent runs after the local handling for every event type, whether a branch above
        // matched or not.
        super.onEvent(context, event, extras);
    }

}
