/*
 * Read-only record of one gift transfer: the trade id, the Gift, sender and receiver as Users, a
 * count and a creation time. There are no setters, and nested objects stay null when the response
 * omits them.
 */
package com.drametec.monking.base.model;

/**
 * A gift given from sender to receiver (POST shop/gift_give, GET user/gifts).
 */
public class GiftTrade {

    private long id;
    private Gift gift;
    private User sender;
    private User receiver;
    private int num;
    /** epoch seconds */
    private long created;

    public long getId() {
        return id;
    }

    public Gift getGift() {
        return gift;
    }

    public User getSender() {
        return sender;
    }

    public User getReceiver() {
        return receiver;
    }

    public int getNum() {
        return num;
    }

    public long getCreated() {
        return created;
    }
}
