package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: audio/video call
 * manager, reduced to the state dispatch named by StateChangeHandler. No calls are placed and
 * nothing listens, so a state change goes nowhere.
 */
public class EMCallManager {

    static void _access$100(EMCallManager manager, EMCallStateChangeListener.CallState state,
                            EMCallStateChangeListener.CallError error) {
    }
}
