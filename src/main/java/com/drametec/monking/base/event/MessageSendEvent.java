/*
 * Wraps one ChatMessage in a settable field; getMessage returns null until setMessage runs.
 */
package com.drametec.monking.base.event;

import com.drametec.monking.base.model.ChatMessage;

public class MessageSendEvent {
    private ChatMessage message;

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

}
