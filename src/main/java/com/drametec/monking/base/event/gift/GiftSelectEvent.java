/*
 * Event payload that wraps a single Gift; the field stays null until the setter fills it.
 */
package com.drametec.monking.base.event.gift;

import com.drametec.monking.base.model.Gift;

/**
 * The gift picked in the shop opened to choose one (key_from_type 2).
 */
public class GiftSelectEvent {

    private Gift gift;

    public void setGift(Gift gift) {
        this.gift = gift;
    }
}
