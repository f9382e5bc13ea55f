// Stand-in for the Hyphenate IM SDK's EMConnectionListener, which no registry serves.
package com.hyphenate;

/** Connection state of the logged-in user. Called on an SDK background thread. */
public interface EMConnectionListener {

    void onConnected();

    /** code 2 = network error, 206 = the account logged in on another device. */
    void onDisconnected(int code);
}
