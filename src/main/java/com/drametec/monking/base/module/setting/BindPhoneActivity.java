/*
 * Binds a phone number to the account in two steps: first request a code, then confirm it. Tapping
 * the request view disables it and asks UserRepository for an SMS code. If that succeeds, a
 * countdown runs once per second and then enables the view again. If it fails, the view is enabled
 * again at once. The header's confirm action checks the phone format and that a code was entered,
 * then sends both through bindPhone behind a loading dialog and closes the screen on success. The
 * state of the request view is shared by enableResend, disableResend, showCountdown and
 * resetResend.
 */
package com.drametec.monking.base.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavex.lesscode.core.ActivityLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity {

    private EditText phoneEdit, validateCodeEdit;
    private TextView requestCodeView;
    /**
     * Kept in a field so that the tick handler can stop its own interval once the wait is over.
     */
    private Subscription countdownSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bind_phone);
        setupViews();
        ActivityLess.$optimizeBackgroundOverdraw(this);
        // Prepares the dialog that submit later shows through showLoadingMessage.
        initLoadingDialog();
        initViews();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);
        header.setRightText(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On failure validateForm has already shown its own toast, so nothing else happens
                // here.
                if (validateForm()) {
                    submit();
                }
            }
        });

        phoneEdit = ViewLess.$(this, R.id.phone);
        validateCodeEdit = ViewLess.$(this, R.id.validate_code);
        requestCodeView = ViewLess.$(this, R.id.request_validate_code);
        requestCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestValidateCode();
            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        showLoadingMessage(getString(R.string.comon_submiting));
        // The inputs are trimmed the same way validateForm trims them, so the values sent are the
        // ones that were checked.
        String phone = phoneEdit.getText().toString().trim();
        String validateCode = validateCodeEdit.getText().toString().trim();
        UserRepository.getInstance()
                .bindPhone(phone, validateCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Data>bindToLifecycle())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onNext(Data data) {
                        handleData(data);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    public void handleData(Data response) {
                        // Only a successful response closes the screen. On failure the form stays
                        // filled in so the user can try again.
                        if (ResponseHandler.handleDataResponse(response, true)) {
                            showToast(getString(R.string.common_update_sucess));
                            finish();
                        }
                    }
                });
    }

    private boolean validateForm() {
        String phone = phoneEdit.getText().toString().trim();
        String validateCode = validateCodeEdit.getText().toString().trim();

        // matches needs the whole string to fit: 11 digits, starting with 1 and then a digit from
        // 3 to 8. "13812345678" passes. "12812345678" fails because its second digit is 2, and
        // "1381234567" fails because it has only 10 digits.
        if (!phone.matches("1[3-8]\\d{9}")) {
            showToast(getString(R.string.phone_form_tips));
            return false;
        }

        if (TextUtils.isEmpty(validateCode)) {
            showToast(getString(R.string.phone_verfycode_error));
            return false;
        }

        return true;
    }

    public void requestValidateCode() {
        // The view is disabled before the request goes out, so repeated taps cannot send more code
        // requests while one is pending. Every failure path enables it again.
        disableResend();
        UserRepository.getInstance().getSmsCode(phoneEdit.getText().toString().trim(), Constant.VALIDATE_TYPE_BIND_PHONE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        enableResend();
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    @Override
                    public void onNext(Data<String> data) {
                        handleData(data);
                    }

                    public void handleData(Data<String> response) {
                        // A success hands the view to the countdown. Any other result enables it
                        // again at once.
                        if (ResponseHandler.handleDataResponse(response, true)) {
                            startCountdown();
                        }
                        else {
                            enableResend();
                        }
                    }
                });
    }

    private void startCountdown() {
        // interval(0, 1, SECONDS) emits tick 0 at once and then one tick per second. Ticks below
        // the maximum show the seconds left, and the tick equal to the maximum resets the view.
        // With a maximum of 3, ticks 0, 1 and 2 show 3, 2 and 1, and tick 3 resets.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long tick) {
                        handleTick(tick);
                    }

                    public void handleTick(Long tick) {
                        if (tick < Constant.VALIDETE_CODE_WATING_TIME_MAX) {
                            showCountdown(Constant.VALIDETE_CODE_WATING_TIME_MAX - tick);
                        }
                        else {
                            // The field is assigned when subscribe returns on the main thread,
                            // before any tick can be delivered there, so on the final tick it
                            // holds this subscription.
                            if (countdownSubscription != null) {
                                // The interval never completes by itself, so it has to be
                                // unsubscribed here, or it would keep ticking and resetting the
                                // view.
                                countdownSubscription.unsubscribe();
                            }
                            resetResend();
                        }
                    }
                });
    }

    /**
     * Restores the enabled state and colour but not the text. It is used on failures before any
     * countdown has changed the text.
     */
    public void enableResend() {
        requestCodeView.setEnabled(true);
        requestCodeView.setTextColor(getResources().getColor(R.color.app_color));
    }

    /**
     * Turns the view grey and blocks taps while a code request or countdown is in progress.
     */
    public void disableResend() {
        requestCodeView.setTextColor(getResources().getColor(R.color.app_text_color_gray));
        requestCodeView.setEnabled(false);
    }

    /**
     * Changes only the colour and text; the view stays disabled from disableResend until
     * resetResend runs.
     */
    public void showCountdown(long count) {
        requestCodeView.setTextColor(getResources().getColor(R.color.app_text_color_gray));
        requestCodeView.setText(count + getString(R.string.chat_second));
    }

    /**
     * Runs when the countdown ends and restores the colour, the enabled state and the resend
     * label.
     */
    public void resetResend() {
        requestCodeView.setTextColor(getResources().getColor(R.color.app_color));
        requestCodeView.setEnabled(true);
        requestCodeView.setText(getString(R.string.common_resend));
    }
}
