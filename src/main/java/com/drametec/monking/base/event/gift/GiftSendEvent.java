package com.drametec.monking.base.event.gift;

import com.drametec.monking.base.model.Gift;

public class GiftSendEvent {

    private Gift gift;

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }
}
