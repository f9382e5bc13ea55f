/*
 * Adds the pull-to-refresh frame around BaseRecyclerFragment's list. initViews wires the frame's
 * handler, which resets page and calls onRefreshData, and posts a first load. Pulling and loading
 * more exclude each other: a pull is refused while loadingMore is set, and canLoadMore is false
 * while the frame is refreshing. onRefreshData is abstract here, so every such fragment defines
 * its first-page load.
 */
package com.drametec.monking.base.core;

import android.view.View;

import com.drametec.monking.base.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新的列表Fragment：BaseRecyclerFragment inside a pull-to-refresh frame
 * (view_ptr_recycler_list, id ptr_classic_frame). Pulling, or autoRefresh once the views are set
 * up, goes back to page 1 and calls onRefreshData; subclasses call stopRefresh when the request
 * ends.
 */
public abstract class PtrRecyclerFragment<T> extends BaseRecyclerFragment<T> {

    protected PtrFrameLayout ptrFrame;

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        ptrFrame = root.findViewById(R.id.ptr_classic_frame);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                onRefreshData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Not while a next page loads: its error handling steps page back.
                return !loadingMore && checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
        // Once the caller has set up its own views too.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Skips the first load if the fragment was detached before the post ran.
                if (isAdded()) {
                    autoRefresh();
                }
            }
        });
    }

    /**
     * Loads page 1 as a pull would, without moving the header: the header's scroll animation
     * reposts itself until its time has passed, which never ends under Robolectric's paused clock.
     */
    protected void autoRefresh() {
        // The frame is never put into refreshing, so stopRefresh has nothing to close and
        // canLoadMore is not held back by this load.
        page = 1;
        onRefreshData();
    }

    /**
     * Closes the refresh header, if a pull started a refresh.
     */
    protected void stopRefresh() {
        // The check lets one stopRefresh call end both a pull and an autoRefresh load, which never
        // opened the header.
        if (ptrFrame.isRefreshing()) {
            ptrFrame.refreshComplete();
        }
    }

    @Override
    protected abstract void onRefreshData();

    @Override
    protected boolean canLoadMore() {
        return super.canLoadMore() && !ptrFrame.isRefreshing();
    }
}
