/*
 * Serializable gift record. The id, name, picture, price, type and num come only from parsing,
 * while trade_id is the one field the client sets. num defaults to zero when the response omits
 * it.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;

/**
 * A shop gift (GET shop/gifts), or a received gift with its count on a user.
 */
public class Gift implements Serializable {

    private int id;
    private String gift_name;
    private String gift_pic;
    /** price in coins */
    private int gold;
    /** Constant.GIFT_TYPE_* */
    private int type_id;
    private String type_name;
    private int num;
    /** set on the client after gift_give */
    private long trade_id;

    public int getId() {
        return id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_pic() {
        return gift_pic;
    }

    public int getGold() {
        return gold;
    }

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public int getNum() {
        return num;
    }

    public long getTrade_id() {
        return trade_id;
    }

    /**
     * Calling this again replaces any earlier trade id, so a reused Gift keeps only the latest
     * one.
     */
    public void setTrade_id(long trade_id) {
        this.trade_id = trade_id;
    }
}
