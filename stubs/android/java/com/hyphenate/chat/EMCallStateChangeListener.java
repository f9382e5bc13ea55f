// Stand-in for the Hyphenate IM SDK's EMCallStateChangeListener, which no registry serves.
package com.hyphenate.chat;

/**
 * Audio/video call state listener (only what the SDK-internal StateChangeHandler in the app's
 * sources needs).
 */
public interface EMCallStateChangeListener {

    /**
     * The SDK's enums have more values.
     */
    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED }

    enum CallError { ERROR_NONE, ERROR_BUSY, ERROR_NORESPONSE }
}
