/*
 * Reserves a line above the text by enlarging the top padding once in init, then in onDraw paints
 * the hint into that line, shortened to the width, whenever the field holds text.
 */
package com.drametec.monking.third.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a floating label: once there is text, the hint moves into a small line above
 * it, in the accent colour while focused. The space for that line is added to the top padding.
 */
public class MaterialEditText extends EditText {
    private static final int ACCENT_COLOR = 0xFFDA574B;

    private TextPaint labelPaint;
    private int labelSpace;

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // The reserved space is the 12sp label's line height plus 2dp; each constructor calls init
        // exactly once, so the padding grows only once per instance.
        labelSpace = Math.round(labelPaint.getFontSpacing() + 2 * density);
        setPadding(getPaddingLeft(), getPaddingTop() + labelSpace, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence hint = getHint();
        if (!TextUtils.isEmpty(hint) && getText().length() > 0) {
            labelPaint.setColor(hasFocus() ? ACCENT_COLOR : getCurrentHintTextColor());
            // Adding the scroll offsets keeps the label fixed while the text inside scrolls.
            float x = getScrollX() + getPaddingLeft();
            // getPaddingTop already includes labelSpace, so subtracting it finds the top of the
            // label line; ascent is negative, so subtracting it moves down to the baseline.
            float y = getScrollY() + getPaddingTop() - labelSpace - labelPaint.ascent();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            CharSequence label = TextUtils.ellipsize(hint, labelPaint, Math.max(0, width), TextUtils.TruncateAt.END);
            canvas.drawText(label, 0, label.length(), x, y, labelPaint);
        }
    }
}
