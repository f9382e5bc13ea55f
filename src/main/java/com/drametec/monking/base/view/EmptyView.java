package com.drametec.monking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametec.monking.base.R;

/**
 * Placeholder for an empty list or page: an optional icon above a line of text. The layout may
 * set them with android:src and android:text; the icon stays hidden until one is given.
 */
public class EmptyView extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView iconView;
    private TextView textView;

    public EmptyView(Context context) {
        super(context);
        initView(null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int gap = Math.round(12 * getResources().getDisplayMetrics().density);

        iconView = new ImageView(getContext());
        iconView.setVisibility(View.GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(gap, gap, gap, gap);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        if (a.getDrawable(0) != null) {
            iconView.setImageDrawable(a.getDrawable(0));
            iconView.setVisibility(View.VISIBLE);
        }
        CharSequence text = a.getText(1);
        textView.setText(text != null ? text : getContext().getString(R.string.view_empty_text));
        a.recycle();
    }

    public void setEmptyText(String text) {
        textView.setText(text);
    }

    public void setEmptyText(int stringRes) {
        textView.setText(stringRes);
    }

    public void setEmptyIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
    }
}
