package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: audio/video call state
 * listener (only what the SDK-internal StateChangeHandler in the app's sources needs).
 */
public interface EMCallStateChangeListener {

    enum CallState { CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED }

    enum CallError { ERROR_NONE, ERROR_BUSY, ERROR_NORESPONSE }
}
