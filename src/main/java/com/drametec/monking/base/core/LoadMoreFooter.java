/*
 * Wraps FooterView so every state change also sets the visibility of its single child, which
 * collapses or restores the row inside the list. hide only changes that visibility, so the text
 * state that callers read through isShowingNoMoreData stays as it was.
 */
package com.drametec.monking.base.core;

import android.content.Context;

import com.drametec.monking.base.view.FooterView;

/**
 * Footer row of the list base classes: the loading text while more pages may follow, the no-more
 * text after the last one; hiding the row keeps its text.
 */
public class LoadMoreFooter extends FooterView {

    public LoadMoreFooter(Context context) {
        super(context);
        // A new footer starts visible with the loading text, so a list shows the loading row until
        // its first page decides otherwise.
        showLoading();
    }

    @Override
    public void showLoading() {
        setRowShown(true);
        super.showLoading();
    }

    @Override
    public void showNoMoreData() {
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

    private void setRowShown(boolean shown) {
        // The inflated view_footer text is the only child; without it the row has no height.
        getChildAt(0).setVisibility(shown ? VISIBLE : GONE);
    }
}
