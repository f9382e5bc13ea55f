// Stand-in for the Hyphenate IM SDK's EMMessage, which no registry serves.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/** One chat message (text only), sent or received through the relay. */
public class EMMessage {

    public enum Type { TXT }

    String from;
    private final String to;
    private final EMMessageBody body;
    private final long msgTime;
    private boolean deliverAcked;
    EMCallBack callback;

    EMMessage(String from, String to, EMMessageBody body, long msgTime) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = msgTime;
    }

    /** A text message from the logged-in user to the user named to. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), to, new EMTextMessageBody(content),
                System.currentTimeMillis());
    }

    /**
     * Always TXT here; the SDK reports the body's kind, such as image, voice or location.
     */
    public Type getType() {
        return Type.TXT;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setDeliverAcked(boolean deliverAcked) {
        this.deliverAcked = deliverAcked;
    }

    /** Told onSuccess or onError(code, msg) once the relay has taken (or refused) the message. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "EMMessage{from=" + from + ", to=" + to + ", time=" + msgTime + ", acked=" + deliverAcked + "}";
    }
}
