/*
 * Blurs on every draw. renderBlurred draws the other view into a reused small bitmap, offset by
 * the two views' screen positions, then runs a horizontal and then a vertical box blur. onDraw
 * stretches the result over this view with bitmap filtering, then paints the overlay colour. The
 * bitmap and both pixel arrays are reallocated only when the small size changes.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a blurred copy of another view (setBlurredView) under a light overlay, for the part of
 * that view this view covers. Each draw renders the other view at 1/8 size, box-blurs it and
 * scales it back up, so callers invalidate this view when the other one changes.
 */
public class BlurringView extends View {
    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 2;
    private static final int OVERLAY_COLOR = 0x99FFFFFF;

    private View blurredView;
    private Bitmap bitmap;
    private int[] pixels;
    private int[] buffer;
    private boolean drawing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] ownLocation = new int[2];
    private final int[] otherLocation = new int[2];

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View view) {
        blurredView = view;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawing guards against this view being part of the view it blurs.
        if (blurredView != null && !drawing && getWidth() > 0 && getHeight() > 0) {
            drawing = true;
            try {
                Bitmap small = renderBlurred();
                // A null source rect takes the whole small bitmap; the filtering paint smooths the
                // eightfold stretch.
                canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            } finally {
                drawing = false;
            }
        }
        // Drawn even without a blurred view, so the overlay always shows.
        canvas.drawColor(OVERLAY_COLOR);
    }

    private Bitmap renderBlurred() {
        // A width of 1080 gives 135; anything under 8 still gives 1, so the bitmap is never empty.
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pixels = new int[w * h];
            buffer = new int[w * h];
        }
        // Filled with white so parts the other view leaves transparent come out white instead of
        // keeping the last frame.
        bitmap.eraseColor(0xFFFFFFFF);
        getLocationOnScreen(ownLocation);
        blurredView.getLocationOnScreen(otherLocation);
        Canvas small = new Canvas(bitmap);
        small.scale((float) w / getWidth(), (float) h / getHeight());
        // The offset is the other view's screen position relative to this one, minus its scroll,
        // so the covered part lands at 0,0.
        small.translate(otherLocation[0] - ownLocation[0] - blurredView.getScrollX(),
                otherLocation[1] - ownLocation[1] - blurredView.getScrollY());
        blurredView.draw(small);

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, buffer, w, h, 1, w);
        // The second pass swaps roles: length h and step w walk columns. It reads the horizontal
        // result from buffer and writes back into pixels.
        boxBlur(buffer, pixels, h, w, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box-blur pass along lines of `length` pixels, `lines` of them; `step` is the distance
     * between neighbours on a line and `lineStep` between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int size = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    // Indexes past either end are clamped, so at i = 0 with radius 2 the first
                    // pixel counts three times in the 5-pixel sum.
                    int c = in[base + Math.min(length - 1, Math.max(0, i + k)) * step];
                    // >>> keeps alpha unsigned; the other channels are masked to 0–255 after
                    // shifting.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                out[base + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
            }
        }
    }
}
