/*
 * Keeps the paged list state (items, page, loadingMore) that subclasses fill. A first page goes
 * into items and is followed by refreshFooter; later pages go through handleListData or
 * appendData. Both paths pick the footer state by comparing the page length with pageSize. The
 * footer's no-more state is what stops further loading, since canLoadMore checks it along with
 * loadingMore and a non-empty list.
 */
package com.drametec.monking.base.core;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.EmptyView;
import com.zallavex.lesscode.core.AdapterLess;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表界面的基类：分页列表、加载更多的底部行和空列表提示。
 * The layout must hold the views of view_recycler_list (recyclerview, emptyView); subclasses call
 * initRecyclerView after setContentView, load the first page in onRefreshData and the next one in
 * onLoadMore, which runs when the list is scrolled to its end while more pages may follow.
 */
public class BaseRecyclerActivity<T> extends BaseActivity {

    /**
     * Shared with the adapter: subclasses replace or append to it, and appendData notifies the
     * adapter afterwards.
     */
    protected List<T> items = new ArrayList<>();
    protected LoadMoreRecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;
    protected EmptyView emptyView;
    protected LoadMoreFooter footView;
    /**
     * Pages start at 1. A page shorter than pageSize is the last one.
     */
    protected int page = 1;
    /**
     * Compared with the length of each loaded page: 15 or more items keep the loading footer,
     * fewer end the list.
     */
    protected int pageSize = 15;
    /**
     * Set by onLoadMore while its request runs, so the next page is not asked twice.
     */
    protected boolean loadingMore;

    /**
     * Finds the list views, sets the layout manager and the footer row with its load-more trigger.
     */
    protected void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.emptyView);
        initLayoutManager();
        footView = new LoadMoreFooter(this);
        // The action can run on every scroll step near the end, so canLoadMore is what keeps it
        // from starting the same load again.
        recyclerView.setFooter(footView, new Runnable() {
            @Override
            public void run() {
                if (canLoadMore()) {
                    // The footer shows loading before the request starts, so the row is visible
                    // while it runs.
                    footView.showLoading();
                    onLoadMore();
                }
            }
        });
    }

    /**
     * One column by default; grids override this to set layoutManager on recyclerView.
     */
    protected void initLayoutManager() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Loads page and replaces items with it.
     */
    protected void onRefreshData() {
    }

    /**
     * Loads the page after the last one shown and appends it (appendData).
     */
    protected void onLoadMore() {
    }

    protected boolean canLoadMore() {
        // An empty list never loads more, because the first page has to come from onRefreshData. A
        // list marked no-more stays ended until the footer is switched back to loading.
        return !loadingMore && items != null && !items.isEmpty() && !footView.isShowingNoMoreData();
    }

    /**
     * After items were replaced by a first page: shows the empty tip for an empty list, otherwise
     * the footer (loading for a full page, updateFooterState for a short one).
     */
    protected void refreshFooter() {
        if (items == null) {
            // A subclass may have set items to null; it becomes an empty list so the checks below
            // and canLoadMore keep working.
            items = new ArrayList<>();
        }
        if (items.isEmpty()) {
            footView.hide();
            String text = getEmptyText();
            if (text != null) {
                emptyView.setEmptyText(text);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // With pageSize 15, a first page of 8 items ends the list at once. A page of 15 shows
            // loading, so scrolling down asks for the next page.
            if (items.size() < pageSize) {
                updateFooterState();
            } else {
                footView.showLoading();
            }
        }
    }

    /**
     * The last page was reached: the footer says so, or stays hidden while the list is no longer
     * than getEmptyThreshold items.
     */
    protected void updateFooterState() {
        footView.showNoMoreData();
        // With the default threshold 10, a 9-item list ends with no footer row and a 14-item list
        // shows the no-more text. Either way the no-more state is set before hiding, so
        // canLoadMore stays false even while the row is hidden.
        if (items == null || items.size() <= getEmptyThreshold()) {
            footView.hide();
        }
    }

    /**
     * Appends a page loaded by onLoadMore, if the server accepted the request; otherwise steps
     * page back so the same page is asked again.
     */
    protected void handleListData(ListData<T> data) {
        // On failure the footer keeps its loading state, so the next scroll to the end asks for
        // the same page again once the subclass clears loadingMore.
        if (ResponseHandler.handleListResponse(data, true)) {
            appendData(data);
        } else {
            page--;
        }
    }

    /**
     * Appends a page loaded by onLoadMore; a short page ends the list.
     */
    protected void appendData(ListData<T> data) {
        List<T> more = data.getData();
        if (items == null) {
            items = new ArrayList<>();
        }
        if (more != null) {
            items.addAll(more);
        }
        // A null page counts as empty and ends the list.
        if (more == null || more.size() < pageSize) {
            updateFooterState();
        } else {
            footView.showLoading();
        }
        if (adapter != null) {
            // The notification reaches LoadMoreRecyclerView's wrapper, which turns it into a full
            // refresh that includes the footer row.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Text of the empty tip; null keeps the text the empty view already has.
     */
    protected String getEmptyText() {
        return null;
    }

    /**
     * Lists of at most this many items show no "no more data" footer.
     */
    protected int getEmptyThreshold() {
        return 10;
    }
}
