/*
 * Runs the sign-up screen. The form's fields feed a RegistContract presenter through the getters,
 * and the presenter drives the verification-code button; on success this screen hands off to
 * RegistAnwserActivity. Views must be looked up before listeners and reactive streams are built,
 * and those streams must exist before observeFormValidity combines them, which is why onCreate
 * calls these steps in that order. Button state is set from two places: the combined text and
 * radio streams enable or disable registration, and presenter callbacks switch the code button
 * between its requesting, countdown and resend states.
 */
package com.drametec.monking.base.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallavex.lesscode.core.EncodeLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.FinishLoginActivityEvent;
import com.drametec.monking.base.module.common.WebviewActivity;
import com.drametec.monking.salt.Encode;

import jonathanfinerty.once.Once;

import rx.Observable;
import rx.Observer;
import rx.functions.Func6;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * @Description: 注册用户
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener, RegistContract.RegistView {

    private EditText phoneInput;
    private EditText passwordInput;
    private EditText validateCodeInput;
    private Button requestValidateButton;
    private EditText nicknameInput;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Button registButton;
    private TextView protocolText;

    /**
     * Each stream is assigned in bindListeners and consumed only by observeFormValidity; until
     * then they are null.
     */
    private Observable<CharSequence> phoneChanges;
    private Observable<CharSequence> passwordChanges;
    private Observable<CharSequence> validateCodeChanges;
    private Observable<CharSequence> nicknameChanges;
    private Observable<Boolean> maleChecked;
    private Observable<Boolean> femaleChecked;

    private RegistContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        setupViews();
        setPresenter(new RegistUserPresenter(this));
        setHeader(getTitle().toString(), true);
        header.setBgColor(Color.TRANSPARENT);
        header.hideDivider();
        // These three calls depend on each other in this order: listeners need the views initViews
        // looks up, and combineLatest needs the streams that bindListeners assigns.
        initViews();
        bindListeners();
        observeFormValidity();
    }

    private void initViews() {
        initLoadingDialog();
        loadingDialog.setMessage(getString(R.string.regist_registing));


        phoneInput = ViewLess.$(this, R.id.phone);
        passwordInput = ViewLess.$(this, R.id.password);
        validateCodeInput =  ViewLess.$(this, R.id.validate_code);
        requestValidateButton = ViewLess.$(this, R.id.request_validate_code);
        nicknameInput =  ViewLess.$(this, R.id.nickname);
        maleRadio = ViewLess.$(this, R.id.gender_male);
        femaleRadio = ViewLess.$(this, R.id.gender_female);
        registButton = ViewLess.$(this, R.id.regist);
        protocolText = ViewLess.$(this, R.id.protocol);
    }

    private void bindListeners() {
        requestValidateButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);

        // RxBinding text and checked-change streams emit the widget's current value on
        // subscription, so the combined validity is computed once right away, not only after the
        // first edit.
        phoneChanges = com.jakewharton.rxbinding.widget.RxTextView.textChanges(phoneInput);
        passwordChanges = com.jakewharton.rxbinding.widget.RxTextView.textChanges(passwordInput);
        validateCodeChanges = com.jakewharton.rxbinding.widget.RxTextView.textChanges(validateCodeInput);
        nicknameChanges = com.jakewharton.rxbinding.widget.RxTextView.textChanges(nicknameInput);
        maleChecked = com.jakewharton.rxbinding.widget.RxCompoundButton.checkedChanges(maleRadio);
        femaleChecked = com.jakewharton.rxbinding.widget.RxCompoundButton.checkedChanges(femaleRadio);
    }

    @Override
    public void onClick(View v) {
        // The code button checks the phone locally before asking the presenter, so no request is
        // made for an empty or malformed number.
        if(v == requestValidateButton) {
            String phone = phoneInput.getText().toString();
            if(TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.phone_number_tips));
            } else if(!phone.matches("1[3-8]\\d{9}")) {
                showToast(getString(R.string.phone_form_tips));
            } else {
                presenter.requestValidateCode();
            }
        } else if(v == registButton) {
            // Registration still goes through the stricter isInputValid check, even though the
            // button is enabled only for a filled-in form.
            if(isInputValid()) {
                presenter.submit();
            }
        } else if(v == protocolText) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webview_url", AppUrls.getUserAgreementUrl());
            startActivity(intent);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears. The
     * verification code is not checked here; only the button enabling in observeFormValidity
     * requires it.
     */
    private boolean isInputValid() {
        boolean isValid = false;

        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        String nickname = nicknameInput.getText().toString();

        if(TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.phone_number_tips));
        } else if(!phone.matches("1[3-8]\\d{9}")) {
            showToast(getString(R.string.phone_form_tips));
        } else if(password.length() < 6 || password.length() > 12) {
            showToast(getString(R.string.password_tips));
        } else if(TextUtils.isEmpty(nickname)) {
            showToast(getString(R.string.regist_empty_tips));
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void observeFormValidity() {
        // combineLatest emits only after every one of the six sources has emitted at least once,
        // then again on each change, passing the latest value of all six.
        Observable<Boolean> observable = Observable.combineLatest(phoneChanges, passwordChanges, validateCodeChanges, nicknameChanges, maleChecked, femaleChecked, new Func6<CharSequence, CharSequence, CharSequence, CharSequence, Boolean, Boolean, Boolean>() {

            @Override
            public Boolean call(CharSequence phone, CharSequence password, CharSequence code, CharSequence nickname, Boolean male, Boolean female) {
                return isFormValid(phone, password, code, nickname, male, female);
            }

            public Boolean isFormValid(CharSequence phone, CharSequence password, CharSequence code, CharSequence nickname, Boolean male, Boolean female) {
                // Only emptiness is tested here, plus at least one gender radio being checked;
                // format and length rules are left to isInputValid on click.
                return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(nickname) && (male || female);
            }
        });

        observable.subscribe(new Observer<Boolean>(){

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean valid) {
                setSubmitEnabled(valid);
            }

            public void setSubmitEnabled(Boolean valid) {
                registButton.setEnabled(valid);
            }
        });
    }

    @Override
    public LifecycleProvider<ActivityEvent> getLifecycleProvider() {
        return this;
    }

    @Override
    public void setPresenter(RegistContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getPhone() {
        return phoneInput.getText().toString();
    }

    @Override
    public String getPassword() {
        // substring(6, 26) keeps 20 characters and throws StringIndexOutOfBoundsException if the
        // outer $md5 result is shorter than 26 characters.
        return EncodeLess.$md5(EncodeLess.$md5(passwordInput.getText().toString()) + Encode.getEK()).substring(6, 26);
    }

    @Override
    public String getValidateCode() {
        return validateCodeInput.getText().toString();
    }

    @Override
    public String getNickname() {
        return nicknameInput.getText().toString();
    }

    @Override
    public int getGender() {
        // An unchecked male radio yields female, including when neither radio is checked. The form
        // check keeps registration disabled until one of them is checked.
        return maleRadio.isChecked() ? Constant.GENDER_MALE : Constant.GENDER_FEMALE;
    }

    @Override
    public void onValidateSuccess() {
        // Marks the tag as to-do in the Once library, so code that checks it with needToDo sees it
        // as pending after registration.
        Once.toDo("show_skill_after_regist");

        Intent intent = new Intent(this, RegistAnwserActivity.class);
        startActivity(intent);
        finish();

        // After this screen finishes, a FinishLoginActivityEvent is posted on the shared RxBus so
        // any subscriber can react to the completed registration.
        com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new FinishLoginActivityEvent());
    }

    @Override
    public void onValidateFailed() {
        // Restores the button that showCodeRequesting disabled, so the user can retry after a
        // failed request.
        requestValidateButton.setEnabled(true);
        requestValidateButton.setTextColor(getResources().getColor(R.color.app_color));
    }

    @Override
    public void showCodeRequesting() {
        // Greys out and disables the button before the request starts, which blocks repeated taps
        // while the request is in flight.
        requestValidateButton.setTextColor(getResources().getColor(R.color.app_text_color_gray));
        requestValidateButton.setEnabled(false);
    }

    /**
     * The button stays disabled while counting down; only onValidateFailed or onCountdownFinished
     * enable it again. With sec 90, the text is 90 followed by the seconds suffix.
     */
    @Override
    public void showCountdown(long sec) {
        requestValidateButton.setTextColor(getResources().getColor(R.color.app_text_color_gray));
        requestValidateButton.setText(sec + getString(R.string.chat_second));
    }

    @Override
    public void onCountdownFinished() {
        // Called once the presenter's countdown passes its maximum; the button is re-enabled and
        // shows the resend text.
        requestValidateButton.setTextColor(getResources().getColor(R.color.app_color));
        requestValidateButton.setEnabled(true);
        requestValidateButton.setText(getString(R.string.common_resend));
    }
}
