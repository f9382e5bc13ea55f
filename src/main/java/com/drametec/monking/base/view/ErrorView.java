/*
 * Lays out a centred column of a fixed message from view_error_text and a retry button labelled
 * view_error_retry, exposing the button so callers can attach their retry action.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametec.monking.base.R;
import com.zallavex.lesscode.core.DisplayLess;

/**
 * Placeholder for a failed load: a message and a retry button. Callers set the button's click
 * listener through retryButton; retryView is the same button.
 */
public class ErrorView extends LinearLayout {
    /**
     * Both public fields point to the one Button made in initView, so a listener set through
     * either is the same listener.
     */
    public Button retryButton;
    public Button retryView;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // gap is 12dp in pixels, used as padding around the message.
        int gap = DisplayLess.$dp2px(12.0F);

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(gap, gap, gap, gap);
        textView.setText(R.string.view_error_text);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(getContext());
        retryButton.setText(R.string.view_error_retry);
        addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Assigned after retryButton exists, so retryView is never null once the constructor
        // returns.
        retryView = retryButton;
    }
}
