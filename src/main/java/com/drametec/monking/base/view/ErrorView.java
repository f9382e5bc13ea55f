package com.drametec.monking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametec.monking.base.R;

/**
 * Placeholder for a failed load: a message (android:text in the layout, or a default) and a
 * retry button. Callers set the button's click listener through retryButton; retryView is the
 * same button.
 */
public class ErrorView extends LinearLayout {
    private static final int[] ATTRS = {android.R.attr.text};

    public Button retryButton;
    public Button retryView;

    private TextView textView;

    public ErrorView(Context context) {
        super(context);
        initView(null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int gap = Math.round(12 * getResources().getDisplayMetrics().density);

        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(gap, gap, gap, gap);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(getContext());
        retryButton.setText(R.string.view_error_retry);
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        retryView = retryButton;

        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        CharSequence text = a.getText(0);
        textView.setText(text != null ? text : getContext().getString(R.string.view_error_text));
        a.recycle();
    }
}
