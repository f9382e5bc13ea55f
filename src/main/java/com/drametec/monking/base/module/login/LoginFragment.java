/*
 * Login screen view. It reads the phone, password and code fields, checks them locally and hands
 * valid input to the LoginContract presenter. The presenter calls back onCodeSent, onLoginSuccess
 * and showMessage. Third-party logins arrive as QQRespEvent or WeiboRespEvent on the RxBus and go
 * to the same presenter. setPresenter must run before any click or event, since every path after
 * validation dereferences presenter. The bus subscriptions are made in onViewCreated and dropped
 * in onDestroyView, so they last as long as the view.
 */
package com.drametec.monking.base.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.event.user.QQRespEvent;
import com.drametec.monking.base.event.user.WeiboRespEvent;
import com.drametec.monking.salt.Encode;
import com.drametec.monking.third.auth.TencentManager;
import com.tencent.tauth.IUiListener;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.zallavex.lesscode.core.EncodeLess;
import com.zallavex.lesscode.core.ViewLess;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 登录：手机号加密码，或手机号加短信验证码；QQ、微博登录的返回也在这里提交
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, LoginContract.View {

    private LoginContract.Presenter presenter;
    /**
     * Holds the RxBus subscriptions of the current view. It is cleared rather than unsubscribed,
     * so a recreated view can add to it again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText validateCodeInput;
    /**
     * Kept as a field because onCodeSent disables it and writes the countdown into its text.
     */
    private Button requestValidateButton;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneInput = ViewLess.$(view, R.id.phone);
        passwordInput = ViewLess.$(view, R.id.password);
        validateCodeInput = ViewLess.$(view, R.id.validate_code);
        requestValidateButton = ViewLess.$(view, R.id.request_validate_code);
        requestValidateButton.setOnClickListener(this);
        ViewLess.$(view, R.id.login).setOnClickListener(this);
        ViewLess.$(view, R.id.login_by_code).setOnClickListener(this);
        ViewLess.$(view, R.id.forgot).setOnClickListener(this);
        ViewLess.$(view, R.id.regist).setOnClickListener(this);
        ViewLess.$(view, R.id.login_qq).setOnClickListener(this);

        // Each event carries the token and openid from the third-party SDK; the login type tells
        // the presenter which kind of account they belong to.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(QQRespEvent.class, new Action1<QQRespEvent>() {
            @Override
            public void call(QQRespEvent event) {
                presenter.loginByThirdParty(Constant.LOGIN_TYPE_QQ, event.getAccess_token(), event.getOpenid());
            }
        }));
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(WeiboRespEvent.class, new Action1<WeiboRespEvent>() {
            @Override
            public void call(WeiboRespEvent event) {
                presenter.loginByThirdParty(Constant.LOGIN_TYPE_WEIBO, event.getAccess_token(), event.getOpenid());
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() unsubscribes every event subscription but keeps the composite usable for the
        // next onViewCreated.
        subscriptions.clear();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Navigation and QQ login need no phone number, so they are handled before the phone
        // check.
        if (id == R.id.forgot) {
            startActivity(new Intent(getActivity(), ForgotActivity.class));
            return;
        }
        if (id == R.id.regist) {
            startActivity(new Intent(getActivity(), RegistActivity.class));
            return;
        }
        if (id == R.id.login_qq) {
            // The result comes back to LoginActivity.onActivityResult, which posts a QQRespEvent.
            TencentManager.getInstance(getContext()).getTencent().login(getActivity(), "all", new IUiListener() {
            });
            return;
        }
        // All remaining buttons use the phone number, so an empty or malformed one stops them here
        // with a message.
        if (!checkPhone()) {
            return;
        }
        if (id == R.id.login) {
            String password = passwordInput.getText().toString();
            // Length is checked on the typed text before hashing: 6 to 12 characters pass, so
            // "12345" is rejected and "123456" accepted.
            if (password.length() < 6 || password.length() > 12) {
                showMessage(getString(R.string.password_tips));
            } else {
                presenter.submitLogin();
            }
        } else if (id == R.id.request_validate_code) {
            // The button stays enabled until onCodeSent, which runs only after the presenter
            // reports success.
            presenter.requestCode(getPhone());
        } else if (id == R.id.login_by_code) {
            String code = validateCodeInput.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showMessage(getString(R.string.phone_verfycode_error));
            } else {
                presenter.loginByCode(getPhone(), code);
            }
        }
    }

    /**
     * matches needs the whole string to fit: 11 digits, starting with 1, with a second digit from
     * 3 to 8. An empty field and a malformed one get different messages.
     */
    private boolean checkPhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.phone_number_tips));
        } else if (!phone.matches("1[3-8]\\d{9}")) {
            showMessage(getString(R.string.phone_form_tips));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Once the code was sent, the code button stays disabled and shows the seconds left until it
     * may be pressed again.
     */
    @Override
    public void onCodeSent() {
        final int max = Constant.VALIDETE_CODE_WATING_TIME_MAX;
        requestValidateButton.setEnabled(false);
        // interval(0, 1s) emits 0 at once and then one tick each second; take(max + 1) stops after
        // tick max. Ticks 0 to max−1 show max down to 1 seconds, and tick max re-enables the
        // button. bindToLifecycle ends the timer with the fragment, and observeOn puts the text
        // updates on the UI thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(max + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        if (tick < max) {
                            requestValidateButton.setText((max - tick) + getString(R.string.chat_second));
                        } else {
                            requestValidateButton.setEnabled(true);
                            requestValidateButton.setText(getString(R.string.common_resend));
                        }
                    }
                });
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public LifecycleProvider<FragmentEvent> getLifecycleProvider() {
        // The fragment itself is the lifecycle source, so the presenter's requests end with this
        // fragment.
        return this;
    }

    @Override
    public void onLoginSuccess() {
        ActivityLauncher.startMainActivity(getContext());
        // Finishing the host activity means Back from the main screen doesn't return to login.
        getActivity().finish();
    }

    @Override
    public void showMessage(String text) {
        showToast(text);
    }

    @Override
    public String getPhone() {
        return phoneInput.getText().toString();
    }

    /**
     * Hashed as registration hashes it, so the server compares the same value.
     */
    @Override
    public String getPassword() {
        // The md5 of the typed text, with the result of Encode.getEK() appended, is hashed again.
        // Characters 6 to 25 of that hex string, 20 in all, are returned.
        return EncodeLess.$md5(EncodeLess.$md5(passwordInput.getText().toString()) + Encode.getEK()).substring(6, 26);
    }
}
