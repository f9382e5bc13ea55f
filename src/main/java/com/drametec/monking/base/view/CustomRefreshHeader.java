package com.drametec.monking.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drametec.monking.base.R;

import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.e_2;
import in.srain.cube.views.ptr.a.a_2;

/**
 * Inflates view_custom_ptr_header into itself and shows or hides the rl_progressBar container from
 * the callbacks below.
 */
public class CustomRefreshHeader extends FrameLayout implements e_2 {

    RelativeLayout progressContainer;

    public CustomRefreshHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.view_custom_ptr_header, this);
        progressContainer = (RelativeLayout) header.findViewById(R.id.rl_progressBar);
    }

    @Override
    public void a(c_2 frame) {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(c_2 frame, boolean isUnderTouch, byte status, a_2 indicator) {
    }

    @Override
    public void b(c_2 frame) {
    }

    @Override
    public void c(c_2 frame) {
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void d(c_2 frame) {
        progressContainer.setVisibility(View.GONE);
    }
}
