// Stand-in for the Hyphenate IM SDK's EMMessageBody, which no registry serves.
package com.hyphenate.chat;

/** The body of a message. */
public abstract class EMMessageBody {
}
