/*
 * Base activity on top of RxAppCompatActivity's lifecycle binding. It adds a header and a loading
 * dialog, both cached in fields and created or looked up on first use, so their setup calls may be
 * skipped. It also offers toast and token-expiry helpers. logout clears every UserSession entry,
 * posts LogoutEvent on the bus, opens LoginActivity and finishes this screen; showTokenExpired
 * leads there through a dialog that can only be confirmed.
 */
package com.drametec.monking.base.core;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.LogoutEvent;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.HeaderView;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.base.view.dialog.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * 所有界面的基类：标题栏、加载框、提示和生命周期绑定
 */
public class BaseActivity extends RxAppCompatActivity {

    /**
     * Null until setupViews or setHeader runs; the layout must contain a view with id header for
     * setHeader to work.
     */
    protected HeaderView header;
    protected LoadingDialog loadingDialog;

    /**
     * Finds the header of the layout; call after setContentView.
     */
    protected void setupViews() {
        header = findViewById(R.id.header);
    }

    protected void setHeader(String title, boolean showBack) {
        // Finds the header on first use, so setupViews need not be called first.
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
        // commitAllowingStateLoss lets the replacement run even after the activity's state was
        // saved; the change is then not kept if that state is restored.
        manager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    protected void initLoadingDialog() {
        // One dialog per activity, reused by every later showLoading call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
    }

    protected void showLoading() {
        initLoadingDialog();
        loadingDialog.show();
    }

    protected void showLoadingMessage(String message) {
        initLoadingDialog();
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Does nothing if no dialog was created or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String text) {
        CustomToast.show(this, text);
    }

    /**
     * The session ended elsewhere (token expired, or signed in on another device): says so, then
     * signs out.
     */
    protected void showTokenExpired() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.hideTitle();
        dialog.hideCancel();
        // No cancel button and not cancelable, so the only way out is confirm, which signs out.
        dialog.setCancelable(false);
        dialog.setContent(getString(R.string.login_token_expired));
        dialog.setConfirmText(getString(R.string.common_confirm));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
            }
        });
        dialog.show();
    }

    /**
     * Signs out: IM, session and stored user are cleared, LogoutEvent closes the main screen and
     * the login screen opens.
     */
    public void logout() {
        // The IM logout runs on its own thread and is not awaited; the local session below is
        // cleared right away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppMessageClientHolder.getClient().logout();
            }
        }).start();
        UserSession.clearAccountInfo();
        UserSession.clearImUser();
        UserSession.clearUser();
        UserSession.clearToken();
        UserSession.clearUserId();
        // Posted after the session is cleared, so receivers already see the signed-out state.
        com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new LogoutEvent());
        startActivity(new Intent(this, LoginActivity.class));
        // Finishes this screen so back from the login screen does not return to it.
        finish();
    }
}
