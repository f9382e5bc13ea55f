/*
 * Keeps the given array itself, not a copy, so the count is its current length and each text is
 * the element's toString() at draw time.
 */
package com.drametec.monking.third.wheel.adapters;

import android.content.Context;

/**
 * Items of a WheelView, shown with toString().
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
