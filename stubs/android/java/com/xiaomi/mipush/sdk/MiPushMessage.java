// Stand-in for the Xiaomi MiPush SDK's MiPushMessage, which no registry serves.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A push message (pass-through or notification); no push server sends one here. */
public class MiPushMessage implements Serializable {
}
