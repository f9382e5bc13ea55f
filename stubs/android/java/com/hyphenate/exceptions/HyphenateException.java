// Stand-in for the Hyphenate IM SDK's HyphenateException, which no registry serves.
package com.hyphenate.exceptions;

/** Error of a synchronous IM call, with the SDK's error code. */
public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String description) {
        super(description);
    }
}
