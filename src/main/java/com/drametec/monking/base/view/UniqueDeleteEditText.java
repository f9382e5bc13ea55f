/*
 * An edit text that shows a delete icon on the right while it holds text, and clears itself when a
 * release lands in a band near its right edge. A text watcher adds or removes the icon on each
 * change. setCompoundDrawables is overridden to record the right drawable, and onTouchEvent clears
 * text only while that drawable is present. No icon is shown until the first text change after
 * init.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zallavex.lesscode.core.DisplayLess;
import com.drametec.monking.base.R;
import com.drametec.monking.third.materialedittext.MaterialEditText;

/**
 * 自定义删除输入框
 */

public class UniqueDeleteEditText extends MaterialEditText {

    private Rect drawableBounds;
    private Drawable rightDrawable;
    private Drawable deleteIcon;

    public UniqueDeleteEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public UniqueDeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UniqueDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The icon may come from the del_icon attribute. The TypedArray is recycled as soon as it
        // has been read.
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.DeleteEditText, defStyleAttr, 0);
        deleteIcon = attributes.getDrawable(R.styleable.DeleteEditText_del_icon);
        attributes.recycle();
        // Falls back to the bundled icon when the attribute is missing.
        if (deleteIcon == null) {
            deleteIcon = ContextCompat.getDrawable(context, R.drawable.delete_edit_text_icon);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-evaluates whether the icon should show.
                updateDeleteIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Records the right drawable so that taps only clear text while an icon is shown. The
        // intrinsic-bounds setter used in updateDeleteIcon also passes through here.
        this.rightDrawable = right;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (rightDrawable != null) {
                drawableBounds = rightDrawable.getBounds();
                final int x = (int) event.getX();
                // A release counts as a delete tap only when its x falls between getWidth() -
                // $dp2px(96.0F) and getWidth() - $dp2px(50.0F).
                if (x >= (this.getWidth() - DisplayLess.$dp2px(96.0F)) && x <= (this.getWidth() - DisplayLess.$dp2px(50.0F))) {
                    // The band does not depend on the drawable's bounds. On a 400px-wide view at
                    // 3x density, it covers x from 112 to 250.
                    this.setText("");
                    //强制更新图片
                    updateDeleteIcon();
                    // Turning the release into a cancel before handing it to the superclass stops
                    // it from being handled as a normal tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateDeleteIcon() {
        if (getText().length() > 0) {
            // Keeps the left drawable and drops any top and bottom ones.
            setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], null, deleteIcon, null);
        } else {
            // Passing a null right drawable clears rightDrawable, so further taps in the band do
            // nothing.
            setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        rightDrawable = null;
        drawableBounds = null;
        super.finalize();
    }
}
