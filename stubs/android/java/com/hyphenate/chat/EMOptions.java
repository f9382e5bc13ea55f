// Stand-in for the Hyphenate IM SDK's EMOptions, which no registry serves.
package com.hyphenate.chat;

/** Client options. */
public class EMOptions {

    /** Whether friend invitations are accepted without asking; the stand-in has no friends list. */
    public void setAcceptInvitationAlways(boolean value) {
    }
}
