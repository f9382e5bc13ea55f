// Stand-in for the Shizhefei ViewPager indicator library's Indicator interface, which no registry serves.
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/** A row of item views, one per page, with a selected item and an optional scroll bar. */
public interface Indicator {

    void setScrollBar(ScrollBar scrollBar);

    /** The item view at position, or null. */
    View getItemView(int position);

    /** The item selected before the current one (the current one until the selection changes). */
    int getPreSelectItem();

    /** Builds the item views from the adapter's tab views. */
    void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter);

    void setCurrentItem(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
