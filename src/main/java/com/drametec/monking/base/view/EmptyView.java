/*
 * Lays out a centred column holding a gone ImageView and a TextView preset to the view_empty_text
 * string; the setters later replace the text, or give the icon and reveal it.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametec.monking.base.R;
import com.zallavex.lesscode.core.DisplayLess;

/**
 * Placeholder for an empty list or page: an optional icon above a line of text. The icon stays
 * hidden until setEmptyIcon gives one.
 */
public class EmptyView extends LinearLayout {
    /**
     * Kept as fields because the setters reach them after construction; both exist once the
     * constructor returns, so the setters need no null checks.
     */
    private ImageView iconView;
    private TextView textView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int gap = DisplayLess.$dp2px(12.0F);

        iconView = new ImageView(getContext());
        iconView.setVisibility(View.GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        // The 12dp padding on every side keeps the text off the icon and off the edges.
        textView.setPadding(gap, gap, gap, gap);
        textView.setText(R.string.view_empty_text);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyText(String text) {
        textView.setText(text);
    }

    public void setEmptyText(int stringRes) {
        textView.setText(stringRes);
    }

    /**
     * Revealing the icon only here means a view that never gets one takes no space for it, since a
     * GONE child is left out of layout.
     */
    public void setEmptyIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
    }
}
