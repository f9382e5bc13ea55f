// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry
// serves: a ViewPager of holder-built pages with optional looping, auto turning and dot indicator.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/** Banner: pages built by holders from a data list, in a ViewPager. */
public class ConvenientBanner<T> extends RelativeLayout {

    /** Where the indicator dots sit along the bottom edge (centred until set). */
    public enum PageIndicatorAlign { ALIGN_PARENT_RIGHT }

    /** Pages in the looping adapter per data item; the pager starts in the middle. */
    private static final int LOOP_COPIES = 1000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator creator;
    private OnItemClickListener clickListener;
    private int[] dotIds;
    private boolean canLoop = true;
    private boolean turning;
    private long interval;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (!turning || count < 2) return;
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            postDelayed(this, interval);
        }
    };

    /**
     * The attributes reach only RelativeLayout, so no banner attribute such as canLoop is read
     * from XML, unlike the library, and looping has to be set in code.
     */
    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(dots, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    /** Holders from {@code creator} show {@code data}, one page each. */
    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        rebuild();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    /** {@code ids} = {normal dot, focused dot} drawables. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        dotIds = ids;
        dots.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            dots.addView(dot);
        }
        updateDots();
        return this;
    }

    /** Moves the dots from the centre to the right (the only alignment). */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        // The align argument is ignored and the dots always go to the right, while the library's
        // enum also offers left and centre alignment.
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        lp.removeRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_RIGHT);
        dots.setLayoutParams(lp);
        return this;
    }

    /** Whether paging wraps from the last page to the first and back. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        rebuild();
    }

    /** Moves to the next page every {@code intervalMs}. */
    public ConvenientBanner startTurning(long intervalMs) {
        stopTurning();
        interval = intervalMs;
        turning = true;
        postDelayed(turn, intervalMs);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    /** Holds turning while a finger is down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (turning && action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turn);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(turn);
            postDelayed(turn, interval);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean looping() {
        return canLoop && data.size() > 1;
    }

    private void rebuild() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return looping() ? data.size() * LOOP_COPIES : data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                final int index = position % data.size();
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), index, data.get(index));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) clickListener.onItemClick(index);
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (looping()) pager.setCurrentItem(data.size() * (LOOP_COPIES / 2), false);
        // Only the dot images are refreshed here, so the number of dots stays as setPageIndicator
        // made it from the data list of that time, whereas the library rebuilds its indicator when
        // pages are set again.
        updateDots();
    }

    private void updateDots() {
        if (dotIds == null || data.isEmpty()) return;
        int current = pager.getCurrentItem() % data.size();
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((ImageView) dots.getChildAt(i)).setImageResource(dotIds[i == current ? 1 : 0]);
        }
    }
}
