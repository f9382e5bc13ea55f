/*
 * Shows two swipeable pages under a sliding tab bar, TanTanFragment at position 0 and CityFragment
 * at position 1. Tab titles are taken by position from the discover_titles string array. The pages
 * live in the child fragment manager taken in onCreate, and the tab bar is bound to the pager only
 * after the pager has its adapter.
 */
package com.drametec.monking.base.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.module.tantan.CityFragment;
import com.drametec.monking.base.module.tantan.TanTanFragment;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

public class DiscoverFragment extends BaseFragment implements DiscoverContract.View {
    private DiscoverContract.Presenter presenter;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new DiscoverPresenter(this));
        // The child manager holds the pages nested inside this fragment; it has to be fetched
        // here, before onCreateView builds the pager adapter that uses it.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_discover, container, false);
        tabLayout = ViewLess.$(view, R.id.tabs);
        viewPager = ViewLess.$(view, R.id.viewpager);
        // A limit of 10 exceeds the two pages, so both stay alive as the user swipes between them.
        viewPager.setOffscreenPageLimit(10);
        adapter = AdapterLess.$pager(fragmentManager, 2, new AdapterLess.FullFragmentPagerCallBack() {
            @Override
            public Fragment getItem(int position) {
                // Each call builds a new fragment instance for the requested position.
                BaseFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new TanTanFragment();
                        break;
                    case 1:
                        fragment = new CityFragment();
                        break;
                }
                return fragment;
            }

            @Override
            public String getPageTitle(int position) {
                // Titles are looked up by position, so the array needs at least two entries.
                String[] titleStrings = getResources().getStringArray(R.array.discover_titles);
                return titleStrings[position];
            }
        });

        viewPager.setAdapter(adapter);
        // Bound after setAdapter, since the tab bar builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public LifecycleProvider<FragmentEvent> getLifecycleProvider() {
        return this;
    }

    @Override
    public void setPresenter(DiscoverContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
