/*
 * Fragment twin of BaseRecyclerActivity, with the same page, loadingMore and footer rules. It
 * differs in a page size of 12, a fixed threshold of 10 for hiding the no-more row, and an
 * errorView that is found here but left to subclasses. A first page goes into items and is
 * followed by refreshFooter; later pages go through handleListData or appendItems. Both pick the
 * footer state from the page length, and the footer's no-more state is what makes canLoadMore stop
 * further loads.
 */
package com.drametec.monking.base.core;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.EmptyView;
import com.drametec.monking.base.view.ErrorView;
import com.zallavex.lesscode.core.AdapterLess;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Fragment的基类：分页列表、加载更多的底部行、空列表和出错提示。
 * The fragment's layout must hold the views of view_recycler_list (recyclerview, emptyView,
 * errorView); onCreateView passes the inflated root to initViews. Subclasses load the first page in
 * onRefreshData and the next one in onLoadMore, which runs when the list is scrolled to its end
 * while more pages may follow.
 */
public class BaseRecyclerFragment<T> extends BaseFragment {

    /**
     * Shared with the adapter: subclasses replace or append to it, and appendItems notifies the
     * adapter afterwards.
     */
    protected List<T> items = new ArrayList<>();
    protected LoadMoreRecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;
    protected EmptyView emptyView;
    protected ErrorView errorView;
    protected LoadMoreFooter footView;
    /**
     * Pages start at 1. A page shorter than pageSize is the last one.
     */
    protected int page = 1;
    /**
     * A page of 12 keeps the loading footer; 11 or fewer ends the list.
     */
    protected int pageSize = 12;
    /**
     * Set by onLoadMore while its request runs, so the next page is not asked twice.
     */
    protected boolean loadingMore;

    /**
     * Finds the list views in root, sets the layout manager and the footer row with its load-more
     * trigger.
     */
    protected void initViews(View root) {
        recyclerView = root.findViewById(R.id.recyclerview);
        emptyView = root.findViewById(R.id.emptyView);
        // Nothing in this class changes errorView's visibility.
        errorView = root.findViewById(R.id.errorView);
        initLayoutManager();
        // getContext() needs the fragment attached, which holds when initViews runs from
        // onCreateView.
        footView = new LoadMoreFooter(getContext());
        // The action can run on every scroll step near the end, so canLoadMore is what keeps it
        // from starting the same load again.
        recyclerView.setFooter(footView, new Runnable() {
            @Override
            public void run() {
                if (canLoadMore()) {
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
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Loads page and replaces items with it.
     */
    protected void onRefreshData() {
    }

    /**
     * Loads the page after the last one shown and appends it (appendItems).
     */
    protected void onLoadMore() {
    }

    protected boolean canLoadMore() {
        // An empty list never loads more, because the first page has to come from onRefreshData.
        // The no-more footer state keeps the list ended until the footer shows loading again.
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
            // With pageSize 12, a first page of 5 items ends the list at once. A page of 12 shows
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
     * than 10 items.
     */
    protected void updateFooterState() {
        footView.showNoMoreData();
        // A 10-item list ends with no footer row, while an 11-item list shows the no-more text.
        // The no-more state is set first, so canLoadMore stays false even when the row is hidden.
        if (items == null || items.size() <= 10) {
            footView.hide();
        }
    }

    /**
     * Hides the footer row unless a next page is loading (before a row is removed).
     */
    protected void hideFooterIfIdle() {
        // While a next page loads, the row keeps its loading text visible.
        if (!loadingMore) {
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
            appendItems(data);
        } else {
            page--;
        }
    }

    /**
     * Appends a page loaded by onLoadMore; a short page ends the list.
     */
    protected void appendItems(ListData<T> data) {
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
}
