/*
 * Holds one int like type, which reads -1 until setLikeType assigns another value.
 */
package com.drametec.monking.base.event;

import android.support.annotation.Keep;

@Keep
public class LikeMeEvent {

    private int likeType = -1;

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }
}
