// Stand-in for the Hyphenate IM SDK's EMChatManager, which no registry serves.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sends messages through the relay and hands received ones to the message listeners. */
public class EMChatManager {

    private final EMClient client;
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Sends in the background; the outcome goes to the message's status callback. */
    public void sendMessage(EMMessage message) {
        client.send(message);
    }

    /** Called on the polling thread with each non-empty batch. */
    void deliver(List<EMMessage> messages) {
        for (EMMessageListener l : listeners) {
            l.onMessageReceived(messages);
        }
    }
}
