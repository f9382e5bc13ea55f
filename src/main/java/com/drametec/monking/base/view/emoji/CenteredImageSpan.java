/*
 * Draws a bitmap inline with text so that it sits vertically centred in its line, instead of
 * resting on the baseline. The span's reported metrics make the line tall enough for the image,
 * and draw then centres the image in the line box it receives.
 */
package com.drametec.monking.base.view.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

/**
 * A span which vertically centers the span inside the surrounding text rows.
 * <p>
 * Vertically aligns so that the center of the span aligns with the center of the surrounding text
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, final Bitmap bitmap) {
        super(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Sets font metrics so the image spans half its height plus a quarter of the font height above
     * the baseline, and the rest below. For example, a 48 px image with a 40 px font gives
     * yPositionTop = 24 - 10 = 14 and yPositionBottom = 24 + 10 = 34. So ascent/top become -34 and
     * descent/bottom become 14, which is 48 px in total. When fontMetricsInt is null, only the
     * width is reported.
     */
    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fontMetricsInt) {
        final Drawable drawable = getDrawable();
        final Rect rect = drawable.getBounds();

        if (fontMetricsInt != null) {
            final Paint.FontMetricsInt paintFontMetricsInt = paint.getFontMetricsInt();

            final int fontHeight = paintFontMetricsInt.bottom - paintFontMetricsInt.top;
            final int drawHeight = rect.bottom - rect.top;

            final int yPositionTop = drawHeight / 2 - fontHeight / 4;
            final int yPositionBottom = drawHeight / 2 + fontHeight / 4;

            fontMetricsInt.ascent = -yPositionBottom;
            fontMetricsInt.top = -yPositionBottom;

            fontMetricsInt.bottom = yPositionTop;
            fontMetricsInt.descent = yPositionTop;
        }

        // The span width is the right edge of the drawable bounds, which equals the image width
        // only when the bounds start at x = 0.
        return rect.right;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        final Drawable drawable = getDrawable();

        canvas.save();

        // Offset that centres the drawable in the line box: a 60 px line (bottom - top) with a 48
        // px drawable gives (60 - 48) / 2 = 6 px below top.
        final int transY = (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, transY + top);
        drawable.draw(canvas);

        canvas.restore();
    }
}
