/*
 * Count badge that styles itself in initView and, when given a target, re-parents that target. The
 * two constructors differ only in placement. The layout one leaves positioning to its parent. The
 * target one builds a FrameLayout and calls applyPosition, which acts only on FrameLayout params,
 * so setBadgePosition has no effect on a badge inflated into another layout. show and hide only
 * toggle visibility.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.DisplayLess;

/**
 * Small red count badge. Inflated from a layout it is a plain styled TextView. Built with a target
 * view, it wraps the target in a FrameLayout that takes the target's place and sits on its top
 * right corner (top centre after setBadgePosition(6)), hidden until show is called.
 */
public class BadgeView extends TextView {
    private static final int POSITION_TOP_RIGHT = 2;
    /** Top edge, just right of the middle: the corner of a centred tab icon. */
    private static final int POSITION_TOP_CENTER = 6;

    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * initView runs before attachTo, so the badge is styled before it joins the container;
     * attachTo then hides it.
     */
    public BadgeView(Context context, View target) {
        super(context);
        initView();
        attachTo(target);
    }

    private void initView() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // A 16dp minimum with an 8dp corner radius makes a single digit a circle, and longer text
        // stretches it into a pill.
        setMinWidth(DisplayLess.$dp2px(16.0F));
        setMinHeight(DisplayLess.$dp2px(16.0F));
        setPadding(DisplayLess.$dp2px(4.0F), 0, DisplayLess.$dp2px(4.0F), 0);
        // A background from the layout or setBackgroundResource replaces this red pill.
        if (getBackground() == null) {
            GradientDrawable pill = new GradientDrawable();
            pill.setColor(0xFFF23D3D);
            pill.setCornerRadius(DisplayLess.$dp2px(8.0F));
            setBackgroundDrawable(pill);
        }
    }

    /**
     * Puts a FrameLayout holding the target and this badge where the target was, with the
     * target's layout params and id, so the parent lays it out as before.
     */
    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        // With no parent the container is built but left detached.
        if (parent != null) {
            ViewGroup.LayoutParams params = target.getLayoutParams();
            int index = parent.indexOfChild(target);
            // The target must leave its parent before container.addView, since a view can have
            // only one parent; index keeps its place among siblings.
            parent.removeView(target);
            container.setId(target.getId());
            parent.addView(container, index, params);
        }
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
        setVisibility(View.GONE);
    }

    /** 6 puts the badge at the top centre; any other value at the top right. */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    private void applyPosition() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (badgePosition == POSITION_TOP_CENTER) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // With CENTER_HORIZONTAL, the 24dp left margin moves the badge right of the centre
            // line, and 2dp down from the top.
            params.setMargins(DisplayLess.$dp2px(24.0F), DisplayLess.$dp2px(2.0F), 0, 0);
        } else {
            int margin = DisplayLess.$dp2px(5.0F);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.setMargins(margin, margin, margin, margin);
        }
        // Setting the params again requests a new layout so the change shows.
        setLayoutParams(params);
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate) {
            // A 200ms fade from transparent to opaque; without animate the badge just appears.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
