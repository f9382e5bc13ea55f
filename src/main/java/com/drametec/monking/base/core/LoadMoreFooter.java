package com.drametec.monking.base.core;

import android.content.Context;

import com.drametec.monking.base.view.FooterView;

/**
 * Footer row of the list base classes. It also keeps whether more pages may follow: showing the
 * loading text means yes, showing the no-more text means no; hiding the row keeps the answer.
 */
public class LoadMoreFooter extends FooterView {

    private boolean more;

    public LoadMoreFooter(Context context) {
        super(context);
        showLoading();
    }

    @Override
    public void showLoading() {
        more = true;
        setRowShown(true);
        super.showLoading();
    }

    @Override
    public void showNoMoreData() {
        more = false;
        setRowShown(true);
        super.showNoMoreData();
    }

    /**
     * Shows the loading text: more pages may follow.
     */
    public void show() {
        showLoading();
    }

    /**
     * Collapses the row to no height.
     */
    public void hide() {
        setRowShown(false);
    }

    public boolean hasMore() {
        return more;
    }

    private void setRowShown(boolean shown) {
        // The inflated view_footer text is the only child; without it the row has no height.
        getChildAt(0).setVisibility(shown ? VISIBLE : GONE);
    }
}
