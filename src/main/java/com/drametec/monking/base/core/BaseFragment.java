package com.drametec.monking.base.core;

import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.dialog.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * 所有Fragment的基类：加载框、提示和生命周期绑定
 */
public class BaseFragment extends RxFragment {

    protected LoadingDialog loadingDialog;

    protected void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    protected void showLoading() {
        initLoadingDialog();
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String text) {
        CustomToast.show(getActivity(), text);
    }
}
