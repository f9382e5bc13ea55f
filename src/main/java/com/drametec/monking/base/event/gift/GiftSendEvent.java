/*
 * Event payload that wraps one Gift. The sender sets it and subscribers read it back through the
 * getter; it is null until set.
 */
package com.drametec.monking.base.event.gift;

import com.drametec.monking.base.model.Gift;

/**
 * The gift to send, posted by GiftSendDialog's send button.
 */
public class GiftSendEvent {

    private Gift gift;

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }
}
