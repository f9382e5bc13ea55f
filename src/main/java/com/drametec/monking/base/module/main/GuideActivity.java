/*
 * Runs a three-page swipe guide with a tab indicator whose moving bar is a BezierSlideView.
 * onCreate makes the window full screen, reads the "to_type" extra and builds the pager. Each page
 * is inflated once into a full-size FrameLayout, and the third page carries the start button. That
 * button opens the main screen when to_type is 0 and the login screen otherwise, then finishes the
 * guide. A page-change listener keeps the current page's tab item hidden and the others visible.
 */
package com.drametec.monking.base.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.base.view.BezierSlideView;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.tendcloud.tenddata.ab;

/**
 * 引导页，结束后进入主页或登录页面
 */
public class GuideActivity extends BaseActivity {

    private IndicatorViewPager indicatorController;
    private LayoutInflater inflater;
    /**
     * 到哪个页面的具体类型
     */
    private int toType = 1;
    /**
     * Builds three identical tab items and three pages; a page is built only when convertView is
     * null, so its content and the start button listener are set up once per page view.
     */
    private IndicatorViewPager.IndicatorPagerAdapter tabAdapter = new IndicatorViewPager.IndicatorViewPagerAdapter() {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_guide, container, false);
            }
            return convertView;
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Each page is wrapped in a FrameLayout sized to fill the pager; page layouts are
                // inflated with the container for layout params but not attached, then added to
                // the frame.
                convertView = new FrameLayout(getApplicationContext());
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                switch (position) {
                    case 0:
                        ((ViewGroup) convertView).addView(inflater.inflate(R.layout.guide_first_page, container, false));
                        break;
                    case 1:
                        ((ViewGroup) convertView).addView(inflater.inflate(R.layout.guide_second_page, container, false));
                        break;
                    case 2:
                        RelativeLayout thirdPage = (RelativeLayout) View.inflate(ab.mContext, R.layout.guide_third_page, null);
                        ImageButton btnStart = thirdPage.findViewById(R.id.btn_access_starup_id);//进入应用按钮
                        btnStart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // toType is read at click time, so the value taken from the intent
                                // in onCreate is the one used.
                                if (toType == 0) { //主页
                                    ActivityLauncher.startMainActivity(GuideActivity.this);
                                } else { //登录页面
                                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                                }
                                // Finishing removes the guide from the back stack, so Back from
                                // the next screen does not return here.
                                GuideActivity.this.finish();
                            }
                        });
                        ((ViewGroup) convertView).addView(thirdPage);
                        break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemPosition(Object obj) {
            return -2; // POSITION_NONE
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.zallavex.lesscode.core.ActivityLess.$fullScreen(this);
        setContentView(R.layout.guideactivitylayout);
        setupViews();
        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);
        // A missing extra gives 1, and any value other than 0 sends the start button to the login
        // screen.
        toType = getIntent().getIntExtra("to_type", 1);
        initViewPager();
    }

    protected void initViewPager() {
        ViewPager viewPager = ViewLess.$(this, R.id.vp_guild_show_id);
        // A limit of 10 is more than the three pages, so all of them stay built once created.
        viewPager.setOffscreenPageLimit(10);
        final com.shizhefei.view.indicator.Indicator indicatorView = (ScrollIndicatorView) findViewById(R.id.guide_indicator);
        indicatorView.setScrollBar(new BezierSlideView(getApplicationContext(), getApplication().getResources().getColor(
                R.color.guild_dot_bg)));
        indicatorController = new IndicatorViewPager(indicatorView, viewPager);
        // Must stay before indicatorController.setAdapter(tabAdapter), because the adapter's view builders
        // use inflater and would hit null if called earlier.
        inflater = LayoutInflater.from(getApplicationContext());
        indicatorController.setAdapter(tabAdapter);
        // Page 0 is selected at start, so its tab item starts hidden. onPageSelected then hides
        // the new page's item and shows again the item the indicator reports as previously
        // selected; for example, jumping from page 0 to page 2 hides item 2 and shows item 0.
        indicatorView.getItemView(0).setVisibility(View.INVISIBLE);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.getItemView(position).setVisibility(View.INVISIBLE);
                //如果没有按顺序滑动的时候
                indicatorView.getItemView(indicatorView.getPreSelectItem()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
