/*
 * Read-only block-list entry holding the blocked user's uid, nickname, avatar and gender. There
 * are no setters, so only parsing fills it.
 */
package com.drametec.monking.base.model;

/**
 * A user on the session user's block list (GET user/blocks).
 */
public class Block {

    private long uid;
    private String nickname;
    private String avatar;
    private int gender;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }
}
