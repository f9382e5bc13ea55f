// Stand-in for the Shizhefei ViewPager indicator library's IndicatorViewPager, which no registry serves.
package com.shizhefei.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins an indicator to a ViewPager: one adapter supplies both the tab views and the page views,
 * and the indicator follows the pager's scrolling and selection.
 */
public class IndicatorViewPager {

    /** Count, tab views, page views and item positions. */
    public interface IndicatorPagerAdapter {
        int getCount();

        View getViewForTab(int position, View convertView, ViewGroup container);

        View getViewForPage(int position, View convertView, ViewGroup container);

        /** As PagerAdapter.getItemPosition (-1 unchanged, -2 none). */
        int getItemPosition(Object object);
    }

    /** The adapter apps subclass. */
    public abstract static class IndicatorViewPagerAdapter implements IndicatorPagerAdapter {
    }

    private final Indicator indicator;
    private final ViewPager viewPager;

    public IndicatorViewPager(final Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        // Only the pager drives the indicator in this stub, so tapping a tab does not change the
        // page; the library's IndicatorViewPager switches the pager to the tapped tab's page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /** Builds the tab views now and gives the pager an adapter over the page views. */
    public void setAdapter(final IndicatorPagerAdapter adapter) {
        indicator.setAdapter(adapter);
        viewPager.setAdapter(new PagerAdapter() {
            /** Page views by position, handed back as convertView when a position is rebuilt. */
            private final SparseArray<View> pages = new SparseArray<>();

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = adapter.getViewForPage(position, pages.get(position), container);
                pages.put(position, page);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return adapter.getItemPosition(object);
            }
        });
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }
}
