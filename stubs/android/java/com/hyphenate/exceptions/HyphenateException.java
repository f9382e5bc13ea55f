// Stand-in for the Hyphenate IM SDK's HyphenateException, which no registry serves.
package com.hyphenate.exceptions;

/** Error of a synchronous IM call; the app only prints it, so the SDK's error code is not kept. */
public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String description) {
        super(description);
    }
}
