package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: a text body.
 */
public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
