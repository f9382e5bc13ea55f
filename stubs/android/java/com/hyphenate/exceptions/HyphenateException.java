package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: error of a
 * synchronous IM call, with the SDK's error code.
 */
public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String description) {
        super(description);
    }
}
