/*
 * Builds a vertical, centred, clickable cell from two child views made in code, then fills them
 * from the layout attributes: the icon from android:src and the label from android:text.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.DisplayLess;

/**
 * One cell of the chat "+" panel: an icon above a label. The layout gives the icon as android:src
 * and the label as android:text.
 */
public class ChatExtendItemView extends LinearLayout {
    /** Sorted by id, as obtainStyledAttributes requires. */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    public ChatExtendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The icon box is a fixed 56dp square; CENTER_INSIDE shrinks a larger drawable to fit but
        // never enlarges a smaller one.
        int iconSize = DisplayLess.$dp2px(56.0F);

        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        TextView labelView = new TextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setTextColor(Color.parseColor("#666666"));
        labelView.setGravity(Gravity.CENTER);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = DisplayLess.$dp2px(6.0F);
        addView(labelView, labelParams);

        // Indexes 0 and 1 follow the order of ATTRS; an attribute not set in the layout gives a
        // null drawable or null text, which leaves that child empty.
        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        iconView.setImageDrawable(a.getDrawable(0));
        labelView.setText(a.getText(1));
        // Recycled only after both values are read, because the TypedArray must not be used once
        // recycled.
        a.recycle();
    }
}
