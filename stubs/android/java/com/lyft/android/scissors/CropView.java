// Stand-in for Lyft's Scissors (com.lyft.android.scissors), which no registry serves: an image
// view whose bitmap the user pans and pinch-zooms under a square viewport, then crops to it.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the bitmap so that it always covers the centred square viewport (side = the view's smaller
 * side); outside the viewport is dimmed. {@link #crop()} returns the part of the bitmap inside it.
 */
public class CropView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final RectF viewport = new RectF();
    private final Paint dim = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float scale;
    private float minScale;
    private float tx;
    private float ty;
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dim.setColor(0x99000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(minScale, Math.min(scale * d.getScaleFactor(), minScale * 8));
                float f = next / scale;
                tx = d.getFocusX() - (d.getFocusX() - tx) * f;
                ty = d.getFocusY() - (d.getFocusY() - ty) * f;
                scale = next;
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the viewport and scales the bitmap to just cover it. */
    private void fit() {
        float side = Math.min(getWidth(), getHeight());
        viewport.set((getWidth() - side) / 2, (getHeight() - side) / 2,
                (getWidth() + side) / 2, (getHeight() + side) / 2);
        if (bitmap == null || side == 0) return;
        minScale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        scale = minScale;
        tx = viewport.centerX() - bitmap.getWidth() * scale / 2;
        ty = viewport.centerY() - bitmap.getHeight() * scale / 2;
        apply();
    }

    /** Keeps the viewport inside the bitmap, then shows the bitmap at the current scale/offset. */
    private void apply() {
        tx = Math.min(viewport.left, Math.max(viewport.right - bitmap.getWidth() * scale, tx));
        ty = Math.min(viewport.top, Math.max(viewport.bottom - bitmap.getHeight() * scale, ty));
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null || viewport.isEmpty()) return false;
        scaleDetector.onTouchEvent(e);
        int last = e.getPointerCount() - 1;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            tx += e.getX(last) - lastX;
            ty += e.getY(last) - lastY;
            apply();
        }
        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            last = e.getActionIndex() == last ? last - 1 : last;
        }
        lastX = e.getX(last);
        lastY = e.getY(last);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(viewport, Path.Direction.CW);
        canvas.drawPath(outside, dim);
    }

    /** The bitmap's pixels under the viewport, or null if there is nothing to crop. */
    public Bitmap crop() {
        if (bitmap == null || viewport.isEmpty() || scale == 0) return null;
        int x = Math.max(0, Math.round((viewport.left - tx) / scale));
        int y = Math.max(0, Math.round((viewport.top - ty) / scale));
        int side = Math.round(viewport.width() / scale);
        side = Math.max(1, Math.min(side, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y)));
        return Bitmap.createBitmap(bitmap, x, y, side, side);
    }
}
