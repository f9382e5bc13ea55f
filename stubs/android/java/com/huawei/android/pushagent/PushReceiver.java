// Stand-in for the Huawei Push SDK's PushReceiver (event kinds and broadcast names), which no registry serves.
package com.huawei.android.pushagent;

/** Broadcast actions and extras used to deliver push callbacks to a PushEventReceiver. */
public class PushReceiver {

    /** Kinds of push event passed to PushEventReceiver.onEvent. */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    /** Carries a token in {@link #EXTRA_TOKEN}. */
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    /** Carries a push message in {@link #EXTRA_MESSAGE} (bytes). */
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    /** Carries an {@link Event} name in {@link #EXTRA_EVENT} plus event extras. */
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MESSAGE = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
}
