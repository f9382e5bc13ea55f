/*
 * Fragment counterpart of BaseActivity's helpers on top of RxFragment's lifecycle binding. It
 * offers header setup from a given root view, a loading dialog created on first use, and toasts.
 */
package com.drametec.monking.base.core;

import android.view.View;

import com.drametec.monking.base.R;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.HeaderView;
import com.drametec.monking.base.view.dialog.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * 所有Fragment的基类：标题栏、加载框、提示和生命周期绑定
 */
public class BaseFragment extends RxFragment {

    protected LoadingDialog loadingDialog;
    /**
     * The header of the fragment's layout, once setHeader found it.
     */
    protected HeaderView titleBar;

    protected void setHeader(View root, String title, boolean showBack) {
        // root must contain a view with id header; unlike the activity, the header is looked up
        // again on every call.
        titleBar = root.findViewById(R.id.header);
        titleBar.setTitle(title);
        titleBar.setBackVisible(showBack);
    }

    protected void setHeaderTitle(View root, int titleRes, boolean showBack) {
        setHeader(root, getString(titleRes), showBack);
    }

    protected void initLoadingDialog() {
        if (loadingDialog == null) {
            // Uses the hosting activity as context, so this must run while the fragment is
            // attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    protected void showLoading() {
        initLoadingDialog();
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Does nothing if no dialog was created or it is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String text) {
        CustomToast.show(getActivity(), text);
    }
}
