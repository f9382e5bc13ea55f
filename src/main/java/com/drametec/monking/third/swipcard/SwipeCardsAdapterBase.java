/*
 * Contract the deck calls: getCount bounds the positions, getItemLayoutId is inflated for every
 * card, and bindView fills one card for a position.
 */
package com.drametec.monking.third.swipcard;

import android.view.View;

/**
 * Supplies the cards of a SwipeCardsView: how many there are, the layout each card is inflated
 * from, and the binding of a card view to its position.
 */
public abstract class SwipeCardsAdapterBase {

    public abstract int getCount();

    public abstract int getItemLayoutId();

    public abstract void bindView(int position, View itemView);
}
