package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: the body of a message.
 */
public abstract class EMMessageBody {
}
