/* Stand-in for the LessCode utility library (not served by any registry): list/grid divider. */
package com.zallavex.lesscode.core.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView divider: orientation 1 (vertical list) puts a divider of height
 * {@link #setHeight(int)} below each item; 2 (grid) also puts one of width {@link #setWidth(int)}
 * on each item's right.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private int height;
    private int width;

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    /** Divider height in px. */
    public void setHeight(int height) {
        this.height = height;
    }

    /** Divider width in px (grid only). */
    public void setWidth(int width) {
        this.width = width;
    }

    private int right() {
        return orientation == 2 ? width : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        outRect.set(0, 0, right(), height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int l = child.getLeft();
            int t = child.getTop();
            int r = child.getRight();
            int b = child.getBottom();
            divider.setBounds(l, b, r + right(), b + height);
            divider.draw(canvas);
            if (right() > 0) {
                divider.setBounds(r, t, r + right(), b);
                divider.draw(canvas);
            }
        }
    }
}
