/*
 * Serializable balance record for one user, holding the coin count as an int and withdrawable
 * points as a float, so fractional points are possible. Every field is zero until it is set.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;

/**
 * The session user's balance from GET user/account, kept per uid by UserSession.
 */
public class Account implements Serializable {

    private long uid;
    /** coins */
    private int gold;
    /** withdrawable points */
    private float point;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }
}
