/*
 * Hosts three LikeListFragment pages in a ViewPager with a SlidingTabLayout above it. Each
 * fragment receives its page index as the "key_like_type" argument, and the tab titles come from
 * the like_titles string array. A UserFinishEvent on the RxBus closes the screen. That
 * subscription is collected in a CompositeSubscription that onDestroy unsubscribes.
 */
package com.drametec.monking.base.module.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserFinishEvent;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class LikeActivity extends BaseActivity {
    private CompositeSubscription subscriptions;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_like);

        setupViews();

        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);
        // Must exist before subscribeEvents adds to it.
        subscriptions = new CompositeSubscription();

        subscribeEvents();

        setHeader(getTitle().toString(), true);

        tabLayout = ViewLess.$(this, R.id.tabs);
        viewPager = ViewLess.$(this, R.id.viewpager);

        // The limit is above the page count of 3, so once each fragment is created it stays alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(10);
        // The count 3 must not exceed the length of like_titles, because getPageTitle indexes that
        // array by position.
        pagerAdapter = AdapterLess.$pager(getSupportFragmentManager(), 3, new AdapterLess.FullFragmentPagerCallBack() {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new LikeListFragment();
                Bundle args = new Bundle();
                // Positions 0, 1 and 2 become the like type each fragment loads.
                args.putInt("key_like_type", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public String getPageTitle(int position) {
                return getResources().getStringArray(R.array.like_titles)[position];
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // Bound after setAdapter, because the tab layout builds its tabs from the pager's adapter.
        tabLayout.setViewPager(viewPager);

    }

    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent event) {
                finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the bus from calling finish on this activity after it is destroyed.
        subscriptions.unsubscribe();
    }
}
