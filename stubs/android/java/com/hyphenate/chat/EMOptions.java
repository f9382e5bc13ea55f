package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK, which is not served by any registry: client options.
 */
public class EMOptions {

    boolean acceptInvitationAlways = true;

    /** Whether friend invitations are accepted without asking (the stand-in has no friends list). */
    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }
}
