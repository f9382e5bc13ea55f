/*
 * Runs the first step of changing the account's phone number: it checks an SMS code sent to the
 * current number and then hands over to BindPhoneActivity. The phone field is filled in from the
 * session. requestValidateCode asks for a code and, on success, starts a countdown that keeps the
 * request button disabled until it resets. The header's next-step action checks that a code was
 * entered, verifies it with SystemRepository.verifyCaptcha, and on success opens BindPhoneActivity
 * and finishes this screen.
 */
package com.drametec.monking.base.module.setting;

import android.content.Intent;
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
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnbindPhoneActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView requestCodeText;

    /**
     * Kept so the countdown can cancel itself on its final tick; bindUntilEvent also ends it when
     * the activity is destroyed.
     */
    private Subscription countdownSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_unbind_phone);
        setupViews();
        ActivityLess.$optimizeBackgroundOverdraw(this);

        initLoadingDialog();
        initViews();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);
        header.setRightText(getString(R.string.common_next_step), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code stops here with a toast, before any network call.
                if (isCodeValid()) {
                    submitUnbind();
                }
            }
        });

        phoneInput = ViewLess.$(this, R.id.phone);
        codeInput = ViewLess.$(this, R.id.code);
        requestCodeText = ViewLess.$(this, R.id.request_validate_code);

        // The stored username is shown as the phone number; this requires a user in UserSession,
        // since getUsername is called on getUser() directly.
        phoneInput.setText(UserSession.getUser().getUsername());

        // Focus goes to the code field because the phone is already filled in.
        codeInput.requestFocus();

        requestCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestValidateCode();
            }
        });
    }

    private void submitUnbind() {
        showLoadingMessage(getString(R.string.common_uploading));
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        // The phone number and code are checked together on the server, and only an accepted
        // response moves on to the next step.
        SystemRepository.getInstance().verifyCaptcha(phone, code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        new Observer() {
                            @Override
                            public void onNext(Object data) {
                                handleResponse((Data) data);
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


                            public void handleResponse(Data data) {
                                if (ResponseHandler.handleDataResponse(data, true)) {
                                    // On success the next screen is started and this one finished,
                                    // so going back skips the verification step.
                                    Intent intent = new Intent(UnbindPhoneActivity.this, BindPhoneActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                );
    }


    private boolean isCodeValid() {
        // Only emptiness is checked; the code's length and format are left to the server.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            showToast(getString(R.string.phone_verfycode_error));
            return false;
        }
        return true;
    }

    public void requestValidateCode() {
        // The button is disabled before the request so repeated taps cannot fire several SMS
        // requests at once; both failure paths, onError and a rejected response, re-enable it.
        disableRequestCode();
        // The phone number is read from the field at tap time and sent with the unbind validation
        // type.
        UserRepository.getInstance().getSmsCode(phoneInput.getText().toString(), Constant.VALIDATE_TYPE_UNBIND_PHONE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer() {
                            @Override
                            public void onNext(Object data) {
                                handleResponse((Data<String>) data);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                enableRequestCode();
                                ResponseHandler.handleNetworkError(e, true);
                            }

                            public void handleResponse(Data<String> data) {
                                if (ResponseHandler.handleDataResponse(data, true)) {
                                    // Success keeps the button disabled and hands control to the
                                    // countdown; a rejected response re-enables it at once without
                                    // changing its label.
                                    startCountdown();
                                } else {
                                    enableRequestCode();
                                }
                            }
                        }
                );
    }


    // ticks every second; the resend button stays disabled for 90 seconds
    private void startCountdown() {
        // The first tick, 0, arrives without delay, so the label shows the full wait straight
        // away.
        countdownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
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
                    public void onNext(Long seconds) {
                        handleTick(seconds);
                    }

                    public void handleTick(Long seconds) {
                        // Tick n shows VALIDETE_CODE_WATING_TIME_MAX minus n. Tick 0 shows the
                        // full wait and the tick one before the maximum shows 1; at the maximum
                        // the timer stops and the button is restored.
                        if (seconds < Constant.VALIDETE_CODE_WATING_TIME_MAX) {
                            updateCountdown(Constant.VALIDETE_CODE_WATING_TIME_MAX - seconds);
                        } else {
                            // The null check guards the case where the field has not yet been
                            // assigned from subscribe's return value.
                            if (countdownSubscription != null) {
                                countdownSubscription.unsubscribe();
                            }
                            resetRequestCode();
                        }
                    }
                });
    }

    public void enableRequestCode() {
        // Restores the enabled look without touching the label; it is used when the request fails
        // before any countdown starts.
        requestCodeText.setEnabled(true);
        requestCodeText.setTextColor(getResources().getColor(R.color.app_color));
    }

    public void disableRequestCode() {
        requestCodeText.setTextColor(getResources().getColor(R.color.app_text_color_gray));
        requestCodeText.setEnabled(false);
    }

    /**
     * Only the label and colour change; the button stays disabled from disableRequestCode until
     * resetRequestCode. With 42 seconds left, the label is 42 followed by the chat_second text.
     */
    public void updateCountdown(long seconds) {
        requestCodeText.setTextColor(getResources().getColor(R.color.app_text_color_gray));
        requestCodeText.setText(seconds + getString(R.string.chat_second));
    }

    public void resetRequestCode() {
        // Ends the countdown state by restoring the colour, the enabled flag and the resend label
        // together.
        requestCodeText.setTextColor(getResources().getColor(R.color.app_color));
        requestCodeText.setEnabled(true);
        requestCodeText.setText(getString(R.string.common_resend));
    }
}
