/*
 * Callback a WheelView calls with its old and new current index.
 */
package com.drametec.monking.third.wheel;

/**
 * Told when a WheelView's current item changes, by a drag, a fling or setCurrentItem.
 */
public interface WheelChangedListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
