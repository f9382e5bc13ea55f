// Stand-in for the Hyphenate IM SDK's EMTextMessageBody, which no registry serves.
package com.hyphenate.chat;

/** A text body. */
public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
