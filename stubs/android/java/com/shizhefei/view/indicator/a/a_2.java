// Stand-in for the Shizhefei ViewPager indicator library's ScrollBar (obfuscated as a.a_2), which no registry serves.
package com.shizhefei.view.indicator.a;

import android.view.View;

/**
 * A bar the indicator draws at the item of the page being shown, sized from that item. The bar
 * animates itself between items from {@link #a(int, float, int)}.
 */
public interface a_2 {

    /** Gravity: where the bar sits vertically within the item; only centred is used. */
    enum a_3 {
        CENTENT
    }

    /** Bar height for an item of the given height; called before {@link #b(int)}. */
    int a(int tabHeight);

    /** Bar width for an item of the given width; the bar is centred on the item. */
    int b(int tabWidth);

    View getSlideView();

    a_3 getGravity();

    /** onPageScrolled: position is the page scrolled from, as in ViewPager. */
    void a(int position, float positionOffset, int positionOffsetPixels);
}
