/*
 * A title bar layout that inflates a fixed child layout into itself and keeps references to its
 * title, back button, right-side text and image, divider and background container. Callers
 * configure it through setters after construction. Each right-side setter sets the content and
 * click listener of its child and makes it visible. The back button starts hidden and, once shown,
 * forwards clicks to the hosting activity's back handling. Getters expose the title, back and
 * right-side children for changes the setters do not cover.
 */
package com.drametec.monking.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;

public class HeaderView extends RelativeLayout {
    private View headerContainer;

    private TextView titleView;

    private ImageView backView;
    private TextView backTextView;

    private ImageView rightImageView;
    private TextView rightTextView;

    private View dividerView;

    public HeaderView(Context context) {
        super(context);
        initView(null, 0);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // lookups below search this view's own tree.
        LayoutInflater.from(getContext()).inflate(R.layout.view_header, this, true);

        headerContainer = ViewLess.$(this, R.id.header_container);
        titleView = ViewLess.$(this, R.id.title);

        backView = ViewLess.$(this, R.id.back);
        backTextView = ViewLess.$(this, R.id.back_text);

        rightImageView = ViewLess.$(this, R.id.right_image);
        rightTextView = ViewLess.$(this, R.id.right_text);

        dividerView = ViewLess.$(this, R.id.divider);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires the view to be created with an Activity context; any other Context type
                // makes this cast throw ClassCastException on click.
                Activity activity = (Activity) getContext();
                activity.onBackPressed();
            }
        });
        // Hidden by default, so a screen that wants a back button must call setBackVisible(true).
        setBackVisible(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setLeftImage(int resId) {
        this.backView.setImageResource(resId);
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // right handler
    public void setRightText(String text, OnClickListener listener) {
        rightTextView.setText(text);
        rightTextView.setOnClickListener(listener);

        rightTextView.setVisibility(View.VISIBLE);
    }

    public void setRightTextColored(String text,String color, OnClickListener listener) {
        rightTextView.setText(text);
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for anything it cannot parse.
        rightTextView.setTextColor(Color.parseColor(color));
        rightTextView.setOnClickListener(listener);

        rightTextView.setVisibility(View.VISIBLE);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setRightImage(int resId, OnClickListener listener) {
        rightImageView.setImageResource(resId);
        rightImageView.setOnClickListener(listener);

        rightImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the text child; a later setRightText or setRightTextColored makes it visible
     * again.
     */
    public void hideRightText() {
        rightTextView.setVisibility(View.GONE);
    }

    public void setBgColor(String colorHex) {
        // Same parsing rule as setRightTextColored: an unparseable string throws instead of
        // leaving the color unchanged.
        headerContainer.setBackgroundColor(Color.parseColor(colorHex));
    }

    public void setBgColor(int color) {
        headerContainer.setBackgroundColor(color);
    }

    public void setBgImage(int res) {
        // Replaces any background color set earlier, since both calls set the same container
        // background.
        headerContainer.setBackgroundResource(res);
    }

    public void hideDivider() {
        dividerView.setVisibility(View.GONE);
    }


    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getBackView() {
        return backView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
