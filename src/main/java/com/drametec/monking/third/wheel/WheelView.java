/*
 * Draws a list of item texts as a vertical wheel and turns touch input into moves of a pixel
 * offset. Drags, flings and the closing settle scroll all feed scrollItems. scrollItems folds the
 * offset into whole item steps, keeps the index inside the list and reports each change through
 * changeItem. computeScroll drives the Scroller frame by frame, passing on only the change in its
 * position, and ends every motion with settle so the offset returns to zero. onDraw reads only
 * currentItem and offset, so every change to them has to be followed by invalidate.
 */
package com.drametec.monking.third.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.drametec.monking.third.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Shows five items with the current one in the middle between two lines;
 * dragging or flinging scrolls it, and it always comes to rest on an item. Every change of the
 * current item, while scrolling or from setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {
    /**
     * Number of rows used for the measured height; onDraw also uses it to decide how many rows to
     * paint around the middle.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFF999999;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    /** How far the items are moved up from rest on currentItem, in px (under half an item). */
    private float offset;
    private String postText;
    /**
     * Called in the order they were added; a listener added twice is called twice.
     */
    private final List<WheelChangedListener> listeners = new ArrayList<>();

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * Scroller position already applied to the items; the scroller reports positions from 0, and
     * only the difference is passed on.
     */
    private int lastScrollerY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 44 dp per row; at density 2 this is 88 px, so the measured height is 440 px plus
        // padding.
        itemHeight = Math.round(44 * density);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void addChangingListener(WheelChangedListener listener) {
        listeners.add(listener);
    }

    public void removeChangingListener(WheelChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the items. The current index is kept, moved into range without telling the
     * listeners.
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Stops a running fling or settle so it does not keep stepping through the new items.
        scroller.forceFinished(true);
        offset = 0;
        // With an empty adapter getCount() - 1 is -1 and the max makes the index 0; with 3 items
        // an index of 7 becomes 2.
        currentItem = Math.max(0, Math.min(currentItem, getCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Jumps to the item (clamped to the range) and tells the listeners if it changed. */
    public void setCurrentItem(int index) {
        // With no items the call is ignored and the index is left as it was.
        if (getCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        offset = 0;
        // Clamping turns -1 into 0, and 9 in a list of 5 into 4; the listeners hear of it only
        // when that differs from the current index.
        changeItem(Math.max(0, Math.min(index, getCount() - 1)));
        invalidate();
    }

    /** Text drawn after every item, such as a unit; null for none. */
    public void setPostText(String postText) {
        this.postText = postText;
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Loops over a copy, so a listener may add or remove listeners during the call without
            // breaking the loop.
            for (WheelChangedListener listener : new ArrayList<>(listeners)) {
                listener.onWheelChanged(this, old, index);
            }
        }
    }

    /**
     * Moves the items up by dy px (down when negative), stepping the current item whenever the
     * middle passes half an item. Returns false when an end of the list stopped the move.
     */
    private boolean scrollItems(float dy) {
        int last = getCount() - 1;
        if (last < 0) {
            return false;
        }
        offset += dy;
        // Math.round folds whole items into index steps: with 44 px rows an offset of 30 px gives
        // round(0.68) = 1 step and leaves -14 px, so afterwards the offset lies from -22 up to but
        // not including 22.
        int steps = Math.round(offset / itemHeight);
        int index = currentItem + steps;
        offset -= steps * itemHeight;
        boolean inside = true;
        // The first item cannot move below the middle: a step past it, or a negative offset on it,
        // pins it at rest and reports an end. The last item is pinned the same way from the other
        // side.
        if (index < 0 || (index == 0 && offset < 0)) {
            index = 0;
            offset = 0;
            inside = false;
        } else if (index > last || (index == last && offset > 0)) {
            index = last;
            offset = 0;
            inside = false;
        }
        // A single move that spans several rows reports one change, straight from the old index to
        // the new one.
        changeItem(index);
        invalidate();
        return inside;
    }

    /** Scrolls the rest of the way to the nearest item. */
    private void settle() {
        // computeScroll subtracts lastScrollerY from the scroller's positions, and a new scroll
        // starts again at 0.
        lastScrollerY = 0;
        // Less than a pixel is snapped at once. Otherwise an offset of -14 px starts a 200 ms
        // scroll of +14 px, which computeScroll feeds back through scrollItems.
        if (Math.abs(offset) < 1) {
            offset = 0;
        } else {
            scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means the rest of that gesture is not delivered here.
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a fling or settle in place, so the drag continues from where the
                // items are.
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive change, which moves the items up towards
                // later entries.
                scrollItems(lastTouchY - event.getY());
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends like a release, so the wheel still comes to rest on an
            // item.
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollerY = 0;
                    // Negated because a downward finger velocity has to move the items down; the
                    // ±1000000 bounds leave stopping at the ends to scrollItems.
                    scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -1000000, 1000000);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Applies only the change since the previous frame; reaching an end stops the scroller
            // at once.
            if (!scrollItems(y - lastScrollerY)) {
                scroller.forceFinished(true);
            }
            lastScrollerY = y;
            // When a fling ends or is stopped, settle starts a second scroll to the nearest row;
            // when that one ends, settle finds less than a pixel left and zeroes it.
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always asks for five rows plus padding; resolveSize lets an EXACTLY size, or a smaller
        // AT_MOST size, from the parent win.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Middle of the padded area; the current row is centred here and the two lines sit half a
        // row above and below it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Three rows on each side, one more than fit, so a row sliding in by up to half a row is
        // drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        // Ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text on y.
        float textShift = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= getCount()) {
                continue;
            }
            // A positive offset moves every row up; indexes outside the list leave their slot
            // empty.
            float y = centerY + k * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Dark only within half a row of the middle, which is the row that counts as current.
            textPaint.setColor(distance < 0.5f ? SELECTED_COLOR : NORMAL_COLOR);
            // Fades linearly over 3.5 rows: the middle row gets 255, and a row 2 away gets
            // round(255 × (1 - 2/3.5)) = 109.
            textPaint.setAlpha(Math.round(255 * Math.max(0f, 1f - distance / (half + 0.5f))));
            String text = adapter.getItemText(index) + (postText == null ? "" : postText);
            canvas.drawText(text, centerX, y + textShift, textPaint);
        }
    }
}
