/*
 * Supplies a pull-to-refresh header for PtrFrameLayout that shows a progress container while
 * refreshing. The container is made visible when the UI resets and when a refresh begins, and
 * hidden when the refresh completes. Pull-position and prepare callbacks do nothing.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drametec.monking.base.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomRefreshHeader extends FrameLayout implements PtrUIHandler {

    RelativeLayout progressContainer;

    public CustomRefreshHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout into the header and returns the header
        // itself, so the lookup below searches the inflated content.
        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.view_custom_ptr_header, this);
        progressContainer = header.findViewById(R.id.rl_progressBar);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Reset makes the container visible again after onUIRefreshComplete hid it, so the next
        // pull shows progress.
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressContainer.setVisibility(View.GONE);
    }
}
