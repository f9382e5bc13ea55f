// Stand-in for the Xiaomi MiPush SDK's MiPushClient, which no registry serves; registers nothing remote.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Push registration. The registration id is generated on the device and kept in the
 * SharedPreferences file "mipush"; a new one is made when the app id changes.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    /**
     * Stores a registration id for appId, then broadcasts the result to this package's
     * {@link PushMessageReceiver} (action {@link PushMessageReceiver#ACTION}).
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null || !String.valueOf(appId).equals(prefs.getString("app_id", null))) {
            // The id is made on the device; MiPush gets it from its push server once the app id
            // and key are accepted, and appKey goes unused here.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_id", appId).putString("reg_id", regId).apply();
        }
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER, 0, null,
                Collections.singletonList(regId));
        // Only onReceiveRegisterResult hears this; the MiPush SDK also reports a register command
        // through onCommandResult.
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, result));
    }

    /** The registration id, or null before {@link #registerPush}. */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
