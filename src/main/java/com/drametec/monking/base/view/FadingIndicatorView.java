/*
 * Draws evenly spaced dots for the pages of a ViewPager and listens to its scroll callbacks:
 * onPageScrolled stores the current page and fraction, and onDraw turns them into one alpha per
 * dot. Nothing is drawn before setViewPager or while the adapter has fewer than two pages.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots for a ViewPager. The dot of the current page is solid and the others faint;
 * while the pager is dragged the two dots involved fade into each other.
 */
public class FadingIndicatorView extends View implements ViewPager.OnPageChangeListener {
    private static final int DOT_COLOR = 0xFF888888;
    private static final float MIN_ALPHA = 0.25f;

    private ViewPager viewPager;
    private int position;
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    public FadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
        paint.setColor(DOT_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        position = pager.getCurrentItem();
        offset = 0;
        invalidate();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one dot diameter plus vertical padding plus one spacing as margin; at density
        // 2 the radius is 6 and spacing 24, so 12 + 24 = 36px before padding.
        int height = Math.round(radius * 2 + getPaddingTop() + getPaddingBottom() + spacing);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count < 2) {
            return;
        }
        // Centres the row: with width 200px, three dots and spacing 24px, startX is (200 - 48) / 2
        // = 76, putting the dots at 76, 100 and 124.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Only the current dot and the next one get weight; at offset 0.5 both have weight 0.5
            // and alpha round(255 * 0.625) = 159, while every other dot stays at round(255 * 0.25)
            // = 64.
            float weight = i == position ? 1 - offset : (i == position + 1 ? offset : 0);
            paint.setAlpha(Math.round(255 * (MIN_ALPHA + (1 - MIN_ALPHA) * weight)));
            canvas.drawCircle(startX + i * spacing, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While a drag is under way onPageScrolled already tracks the position, so a selection
        // only moves the solid dot when the pager is at rest.
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
