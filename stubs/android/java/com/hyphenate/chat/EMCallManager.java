// Stand-in for the Hyphenate IM SDK's EMCallManager, which no registry serves.
package com.hyphenate.chat;

/**
 * Audio/video call manager, reduced to the state dispatch named by StateChangeHandler. No calls
 * are placed and nothing listens, so a state change goes nowhere.
 */
public class EMCallManager {

    static void changeState(EMCallManager manager, EMCallStateChangeListener.CallState state,
                            EMCallStateChangeListener.CallError error) {
    }
}
