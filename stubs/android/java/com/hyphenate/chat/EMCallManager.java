package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: audio/video call
 * manager, reduced to the state dispatch used by StateChangeHandler (no calls are placed).
 */
public class EMCallManager {

    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners of manager about a state change (name as StateChangeHandler calls it). */
    static void _access$100(EMCallManager manager, EMCallStateChangeListener.CallState state,
                            EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener l : manager.listeners) l.onCallStateChanged(state, error);
    }
}
