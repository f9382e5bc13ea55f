// Stand-in for the Huawei Push SDK's PushManager, which no registry serves; contacts no push server.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.PushReceiver;

import java.util.UUID;

/** Token requests. The token is generated on the device and kept in SharedPreferences "hwpush". */
public final class PushManager {

    private PushManager() {
    }

    /** Delivers the token to this package's PushEventReceiver (PushReceiver.ACTION_TOKEN) as onToken. */
    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hwpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        context.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                .setPackage(context.getPackageName())
                .putExtra(PushReceiver.EXTRA_TOKEN, token));
    }
}
