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

/**
 * Small red count badge. Inflated from a layout it is a plain styled TextView. Built with a target
 * view, it wraps the target in a FrameLayout that takes the target's place and sits on one of its
 * corners, hidden until show is called.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    /** Top edge, just right of the middle: the corner of a centred tab icon. */
    public static final int POSITION_TOP_CENTER = 6;

    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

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
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        setPadding(dp(4), 0, dp(4), 0);
        // A background from the layout or setBackgroundResource replaces this red pill.
        if (getBackground() == null) {
            GradientDrawable pill = new GradientDrawable();
            pill.setColor(0xFFF23D3D);
            pill.setCornerRadius(dp(8));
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
        if (parent != null) {
            ViewGroup.LayoutParams params = target.getLayoutParams();
            int index = parent.indexOfChild(target);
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

    /** One of the POSITION_ constants. */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    private void applyPosition() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int margin = dp(5);
        params.setMargins(margin, margin, margin, margin);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                params.setMargins(0, 0, 0, 0);
                break;
            case POSITION_TOP_CENTER:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.setMargins(dp(24), dp(2), 0, 0);
                break;
            default:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        setLayoutParams(params);
    }

    public void show(boolean animate) {
        setVisibility(View.VISIBLE);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            startAnimation(fadeIn);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
