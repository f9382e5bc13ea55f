/*
 * Fits a square into the padded area, strokes a faint full ring in it, then strokes a round-capped
 * arc whose sweep is progress times 360 degrees; setInstantProgress stores the clamped value and
 * asks for a redraw.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring: a faint full circle with an arc over it that grows clockwise from the top as
 * the progress goes from 0 to 1.
 */
public class ProgressWheel extends View {
    private static final int RIM_COLOR = 0x33DA574B;
    private static final int BAR_COLOR = 0xFFDA574B;

    private float progress;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(RIM_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(BAR_COLOR);
    }

    /**
     * Shows the progress at once, without animating. Values outside 0..1 are clamped, and NaN
     * (a countdown of zero length) counts as 0.
     */
    public void setInstantProgress(float progress) {
        // progress != progress is true only for NaN; otherwise, for example, 1.4 becomes 1 and
        // -0.2 becomes 0.
        this.progress = progress != progress ? 0 : Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth() / 2;
        // Taking the smaller side keeps the ring round; in a 100 by 80 view without padding, size
        // is 80, left is 10 and top is 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Insetting by half the stroke width keeps the whole stroke inside the view instead of cut
        // at its edges.
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (progress > 0) {
            // Android angles start at three o'clock and grow clockwise, so -90 starts at the top;
            // progress 0.25 sweeps 90 degrees, to three o'clock.
            canvas.drawArc(bounds, -90, 360 * progress, false, barPaint);
        }
    }
}
