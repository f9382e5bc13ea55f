// Stand-in for the Xiaomi MiPush SDK's MiPushMessage, which no registry serves.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A push message (pass-through or notification). */
public class MiPushMessage implements Serializable {

    private final String messageId;
    private final String title;
    private final String content;

    public MiPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", content=" + content + "}";
    }
}
