/*
 * A ViewPager whose two touch entry points catch IllegalArgumentException from the base class and
 * print its stack trace, so such a failure stays inside this view instead of reaching the caller.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Swallows IllegalArgumentException thrown by the base touch handling
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false when the base call throws, so the event is reported as not consumed.
        boolean handled = false;
        try {
            handled = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return handled;
    }

    // Swallows IllegalArgumentException thrown by the base touch handling
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Likewise stays false on failure, so the event is not taken from the children.
        boolean intercepted = false;
        try {
            intercepted =  super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return intercepted;
    }
}
