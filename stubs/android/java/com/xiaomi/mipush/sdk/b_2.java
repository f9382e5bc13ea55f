// Stand-in for the Xiaomi MiPush SDK's MiPushClient under its obfuscated name b_2, which no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Obfuscated view of {@link MiPushClient}. */
public class b_2 {

    /** getRegId */
    public static String g(Context context) {
        return MiPushClient.getRegId(context);
    }
}
