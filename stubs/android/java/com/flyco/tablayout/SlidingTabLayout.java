// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), which no registry serves:
// the support design library's TabLayout, bound to a ViewPager by the name the app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** One tab per page of the bound pager, titled by the adapter's page titles. */
public class SlidingTabLayout extends TabLayout {

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the tabs from {@code viewPager}'s adapter (set it first) and follows its paging. */
    public void setViewPager(ViewPager viewPager) {
        // Flyco's version throws on a null pager or adapter; this one doesn't.
        setupWithViewPager(viewPager);
    }
}
