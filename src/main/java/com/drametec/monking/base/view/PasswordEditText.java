/*
 * An edit text with a show/hide icon at its end that switches between hidden and visible password
 * input when a touch is released near its right edge. The icon is chosen from the current state
 * and set as the right compound drawable. The setCompoundDrawables override records that drawable
 * in endDrawable, and the touch handler acts only while it is non-null. Input type changes go
 * through a helper that reads the selection before the change and restores it afterward.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zallavex.lesscode.core.DisplayLess;
import com.drametec.monking.base.R;
import com.drametec.monking.third.materialedittext.MaterialEditText;

/**
 *
 * EditText with show/hide password icon in the end.
 * PasswordEditText
 */
public class PasswordEditText extends MaterialEditText {

    private boolean passwordVisible = false;

    private int showIconRes = R.drawable.password_edit_text_show_icon;
    private int hideIconRes = R.drawable.password_edit_text_hide_icon;

    private Drawable endDrawable;
    private Rect drawableBounds;


    public PasswordEditText(Context context) {
        super(context);
        initView(null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        passwordVisible = false;

        // Starts hidden, with a text password type, matching passwordVisible being false.
        setInputTypeKeepSelection(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);

        applyEndIcon(true);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Records the right drawable so onTouchEvent knows an icon is present; setting a null
        // right drawable turns the toggle off.
        endDrawable = right;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(endDrawable != null) {
                drawableBounds = endDrawable.getBounds();
                int eventX = (int) event.getX();
                // A release within $dp2px(56.0F) of getWidth() toggles visibility.
                if(eventX >= getWidth() - DisplayLess.$dp2px(56.0F)) {
                    togglePasswordVisible();
                    // Turning the release into a cancel makes the base handling see a cancelled
                    // gesture rather than a completed tap on the icon area.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void applyEndIcon(boolean visible) {
        if(visible) {
            Drawable drawable;
            // The icon follows the current state: hideIconRes while the text is shown, showIconRes
            // while it is hidden.
            if(passwordVisible) {
                drawable = ContextCompat.getDrawable(getContext(), hideIconRes);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), showIconRes);
            }

            // mutate gives this drawable its own state, so later changes to it do not spread to
            // other drawables loaded from the same resource.
            drawable.mutate();

            // Keeps the current left drawable and clears the top and bottom ones; the intrinsic
            // bounds are applied to the new end icon.
            setCompoundDrawablesWithIntrinsicBounds(
                    getCompoundDrawables()[0],
                    null,
                    drawable,
                    null);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
        }
    }

    private void togglePasswordVisible() {
        if (passwordVisible) {
            setInputTypeKeepSelection(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
        } else {
            setInputTypeKeepSelection(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, true);
        }
        // The flag flips only after the type change, so applyEndIcon reads the new state and picks
        // the matching icon.
        passwordVisible = !passwordVisible;
        applyEndIcon(true);
    }

    @Override
    protected void finalize() throws Throwable {
        endDrawable = null;
        drawableBounds = null;
        super.finalize();
    }

    /**
     * Set the input type, and move the cursor to the same location as it was before the input type change
     */
    private void setInputTypeKeepSelection(int type, boolean keepCursorPosition) {
        int selectionStart = -1;
        int selectionEnd = -1;
        if(keepCursorPosition) {
            selectionStart = getSelectionStart();
            selectionEnd = getSelectionEnd();
        }

        // Every call in this class passes true, so the selection read above is always put back
        // after the type change.
        setInputType(type);

        if(keepCursorPosition) {
            setSelection(selectionStart, selectionEnd);
        }
    }
}
