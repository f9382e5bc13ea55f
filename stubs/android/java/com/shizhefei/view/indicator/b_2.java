// Stand-in for the Shizhefei ViewPager indicator library's Indicator interface (obfuscated as b_2), which no registry serves.
package com.shizhefei.view.indicator;

import android.view.View;

import com.shizhefei.view.indicator.a.a_2;

/** A row of item views, one per page, with a selected item and an optional scroll bar. */
public interface b_2 {

    void setScrollBar(a_2 scrollBar);

    /** getItemView: the item view at position, or null. */
    View b(int position);

    /** The item selected before the current one (the current one until the selection changes). */
    int getPreSelectItem();

    /** Builds the item views from the adapter's tab views. */
    void setAdapter(c_2.a_2 adapter);

    void setCurrentItem(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
