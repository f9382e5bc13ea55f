// Stand-in for the Shizhefei ViewPager indicator library's ScrollBar, which no registry serves.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

/**
 * A bar the indicator draws at the item of the page being shown, sized from that item. The bar
 * animates itself between items from {@link #onPageScrolled(int, float, int)}.
 */
public interface ScrollBar {

    /** Where the bar sits vertically within the item; only centred is used. */
    enum Gravity {
        /**
         * The library's enum also has top and bottom placements; this stub keeps only CENTENT.
         */
        CENTENT
    }

    /** Bar height for an item of the given height; called before {@link #getWidth(int)}. */
    int getHeight(int tabHeight);

    /** Bar width for an item of the given width; the bar is centred on the item. */
    int getWidth(int tabWidth);

    View getSlideView();

    Gravity getGravity();

    /** Position is the page scrolled from, as in ViewPager. */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
