/*
 * Applies call state changes on the given looper's thread: each message carries a state and error
 * pair, which handleMessage unpacks and passes with the stored manager to
 * EMCallManager.changeState, logging before and after.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;

import com.hyphenate.util.EMLog;

class StateChangeHandler extends Handler {
    final EMCallManager callManager;

    StateChangeHandler(EMCallManager manager, Looper looper) {
        super(looper);
        callManager = manager;
    }

    public void handleMessage(Message message) {
        // message.obj carries a (state, error) pair
        Pair stateAndError = (Pair)message.obj;
        // Any message whose pair holds other types fails here or on the next line with
        // ClassCastException.
        EMCallStateChangeListener.CallState callstate = (EMCallStateChangeListener.CallState)stateAndError.first;
        EMCallStateChangeListener.CallError callerror = (EMCallStateChangeListener.CallError)stateAndError.second;
        EMLog.d("EMCallManager", (new StringBuilder("stateChangeHandler handleMessage BEGIN ---- state:")).append(callstate).toString());
        // Runs on the looper's thread.
        EMCallManager.changeState(callManager, callstate, callerror);
        EMLog.d("EMCallManager", "stateChangeHandler handleMessage  END  ----");
    }
}
