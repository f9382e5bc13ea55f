// Stand-in for the Shizhefei ViewPager indicator library's ScrollIndicatorView, which no registry serves.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Horizontal row of item views, one per page. The current item is marked selected and the scroll
 * bar is drawn beneath the item of the page being scrolled from, centred on it (the bar animates the
 * move to the next item itself).
 */
public class ScrollIndicatorView extends LinearLayout implements Indicator {

    private ScrollBar scrollBar;
    private int currentItem;
    private int preSelectItem;
    private int scrollPosition;

    /**
     * This stub is a plain LinearLayout that never scrolls. The library's ScrollIndicatorView
     * scrolls horizontally to keep the selected tab in view.
     */
    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public View getItemView(int position) {
        return getChildAt(position);
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(adapter.getViewForTab(i, null, this));
        }
        currentItem = preSelectItem = scrollPosition = Math.max(0, Math.min(currentItem, count - 1));
        updateSelected();
    }

    @Override
    public void setCurrentItem(int position) {
        if (position != currentItem) {
            preSelectItem = currentItem;
            currentItem = position;
            updateSelected();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    private void updateSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == currentItem);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View item = getChildAt(scrollPosition);
        if (scrollBar != null && item != null) {
            int height = scrollBar.getHeight(item.getHeight());
            int width = scrollBar.getWidth(item.getWidth());
            View bar = scrollBar.getSlideView();
            if (width > 0 && height > 0) {
                if (bar.getWidth() != width || bar.getHeight() != height) {
                    bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    bar.layout(0, 0, width, height);
                }
                int saved = canvas.save();
                canvas.translate(item.getLeft() + (item.getWidth() - width) / 2f,
                        item.getTop() + (item.getHeight() - height) / 2f);
                bar.draw(canvas);
                canvas.restoreToCount(saved);
            }
        }
        super.dispatchDraw(canvas);
    }
}
