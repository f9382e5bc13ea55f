/*
 * Carries the updated user from avatar cropping and upload to listeners; user stays null until
 * setUser is called.
 */
package com.drametec.monking.base.event;

import android.support.annotation.Keep;

import com.drametec.monking.base.model.User;

/** The user as saved after a new avatar was cropped and uploaded. */
@Keep
public class AvatarClipEvent {
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
