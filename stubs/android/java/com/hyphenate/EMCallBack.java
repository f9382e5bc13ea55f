// Stand-in for the Hyphenate IM SDK's EMCallBack, which no registry serves.
package com.hyphenate;

/**
 * Result callback of an asynchronous IM call (login, logout, sending a message). Called on an SDK
 * background thread.
 */
public interface EMCallBack {

    void onSuccess();

    /** code: 2 network error, 201 not logged in, 202 wrong password, 204 no such user, 206 logged in elsewhere. */
    void onError(int code, String message);

    void onProgress(int progress, String status);
}
