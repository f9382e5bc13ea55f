// Stand-in for the Tencent QQ Open SDK's result listener, which no registry serves.
package com.tencent.tauth;

/** Listener handed to sign-in; the stand-in calls none of its members. */
public interface IUiListener {
}
