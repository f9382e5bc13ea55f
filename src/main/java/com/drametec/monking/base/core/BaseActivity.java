package com.drametec.monking.base.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drametec.monking.base.R;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.HeaderView;
import com.drametec.monking.base.view.dialog.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * 所有界面的基类：标题栏、加载框、提示和生命周期绑定
 */
public class BaseActivity extends RxAppCompatActivity {

    protected HeaderView header;
    protected LoadingDialog loadingDialog;

    /**
     * Finds the header of the layout; call after setContentView.
     */
    protected void setupViews() {
        header = (HeaderView) findViewById(R.id.header);
    }

    protected void setHeader(String title, boolean showBack) {
        if (header == null) {
            setupViews();
        }
        header.setTitle(title);
        header.setBackVisible(showBack);
    }

    protected void setHeaderTitle(int titleRes, boolean showBack) {
        setHeader(getString(titleRes), showBack);
    }

    /**
     * Puts the fragment into the layout's fragment_container.
     */
    protected void replaceFragment(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    protected void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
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
        CustomToast.show(this, text);
    }
}
