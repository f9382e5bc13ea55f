/*
 * Lets a user reset a password by entering a phone number, a validation code and a new password,
 * acting as the view half of RegistContract. Clicks are checked locally before the presenter is
 * asked to request a code or submit. The inputs are exposed through getPhone, getPassword and
 * getValidateCode. The confirm button is enabled only while all three fields are non-empty. The
 * code button's color, text and enabled state are set by the view callbacks at the end of the
 * class.
 */
package com.drametec.monking.base.module.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zallavex.lesscode.core.EncodeLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.salt.Encode;

import rx.Observable;
import rx.Observer;
import rx.functions.Func3;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

public class ForgotActivity extends BaseActivity
		implements View.OnClickListener, RegistContract.View {

	private EditText phoneInput;
	private EditText passwordInput;
	private EditText codeInput;
	private Button requestCodeButton;
	private Button confirmButton;
	private RegistContract.Presenter presenter;
	private Observable<CharSequence> phoneObservable;
	private Observable<CharSequence> passwordObservable;
	private Observable<CharSequence> codeObservable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		setupViews();
		// The presenter is set before any click can reach onClick, which dereferences presenter.
		setPresenter(new RegistPresenter(this));
		setHeader(getTitle().toString(), true);
		header.setBgColor(Color.TRANSPARENT);
		header.hideDivider();
		// Order matters here. setupListeners needs the views found by bindViews, and
		// bindButtonState needs the three observables that setupListeners creates; without them
		// combineLatest would get null sources.
		bindViews();
		setupListeners();
        bindButtonState();
	}

	private void bindViews() {
		phoneInput = ViewLess.$(this, R.id.phone);
		passwordInput = ViewLess.$(this, R.id.password);
		codeInput = ViewLess.$(this, R.id.validate_code);
		requestCodeButton = ViewLess.$(this, R.id.request_validate_code);
		confirmButton = ViewLess.$(this, R.id.confirm);
	}

	private void setupListeners() {
		requestCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
        this.phoneObservable = com.jakewharton.rxbinding.widget.RxTextView.textChanges(phoneInput);
        this.passwordObservable = com.jakewharton.rxbinding.widget.RxTextView.textChanges(passwordInput);
        this.codeObservable = com.jakewharton.rxbinding.widget.RxTextView.textChanges(codeInput);
	}
	
	@Override public void onClick(View v) {
		if (v == requestCodeButton) {
			String phone = phoneInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast(getString(R.string.phone_number_tips));
				return;
			}
			// The whole string must match: 11 digits, starting with 1 and then a digit from 3 to
			// 8. Example: 13812345678 passes, while 12812345678 or a 10-digit number fails.
			if (!phone.matches("1[3-8]\\d{9}")) {
				showToast(getString(R.string.phone_form_tips));
				return;
			}
			presenter.requestValidateCode();
		} else  if (v == confirmButton) {
			// validateInputs does not check the code field; a non-empty code is required only
			// through the confirm button's enabled state.
			if(!validateInputs())return;
			presenter.submit();
		}
	}

	private boolean validateInputs() {
		String phoneVal = phoneInput.getText().toString();
		String passwordVal = passwordInput.getText().toString();
		if (TextUtils.isEmpty(phoneVal)) {
			showToast(getString(R.string.phone_number_tips));
			return false;
		}
		if (!phoneVal.matches("1[3-8]\\d{9}")) {
			showToast(getString(R.string.phone_form_tips));
			return false;
		}
		// The length bounds are inclusive: 6 and 12 characters pass, while 5 or 13 fail.
		if (passwordVal.length() < 6 || passwordVal.length() > 12) {
			showToast(getString(R.string.password_tips));
			return false;
		}
		return true;
	}

	private void bindButtonState() {
		// combineLatest emits only after every field has emitted once. RxTextView.textChanges
		// emits the current text on subscribe, so the button state is set right away and again on
		// every edit. Example: with phone and password filled but the code empty, the result is
		// false and confirm is disabled.
		Observable.combineLatest(phoneObservable, passwordObservable, codeObservable, new Func3<CharSequence, CharSequence, CharSequence, Object>() {
			@Override
			public Object call(CharSequence phone, CharSequence password, CharSequence code) {
				return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(code);
			}
		}).subscribe(new Observer<Object>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(Object o) {
				// The combining function always returns a Boolean, so this cast holds.
				setButtonEnabled((Boolean) o);
			}

			private void setButtonEnabled(Boolean enabled) {
				confirmButton.setEnabled(enabled);
			}
		});
	}
	
	@Override
	public LifecycleProvider<ActivityEvent> getLifecycleProvider() {
		// Returning this compiles only because BaseActivity is a LifecycleProvider<ActivityEvent>.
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
		// The sent value is characters 6 to 25 of the outer $md5 result, 20 characters in all. That
		// result must be at least 26 characters long, or substring throws.
		return EncodeLess.$md5(EncodeLess.$md5(passwordInput.getText().toString())+ Encode.getEK()).substring(6,26);
	}

	@Override
	public String getValidateCode() {
		return codeInput.getText().toString();
	}

	@Override
	public void onValidateSuccess() {
		CustomToast.show(this, getString(R.string.password_reset_success));
		finish();
	}

	@Override
	public void onValidateFailed() {
		// Restores the code button after a failed request, undoing the gray color and disabled
		// state set by showCodeRequesting.
		requestCodeButton.setEnabled(true);
		requestCodeButton.setTextColor(getResources().getColor(R.color.app_color));
	}

	@Override
	public void showCodeRequesting() {
		requestCodeButton.setTextColor(
				getResources().getColor(R.color.app_text_color_gray));
		requestCodeButton.setEnabled(false);
	}

	@Override
	public void showCountdown(long second) {
		// Only the color and text change here. The button stays disabled from showCodeRequesting
		// until onCountdownFinished or onValidateFailed. Example: second 59 shows 59 followed by
		// the chat_second string.
		requestCodeButton.setTextColor(
				getResources().getColor(R.color.app_text_color_gray));
		requestCodeButton.setText(second + getString(R.string.chat_second));
	}

	@Override
	public void onCountdownFinished() {
		// Re-enables the button and switches its label to the resend text.
		requestCodeButton.setTextColor(getResources().getColor(R.color.app_color));
		requestCodeButton.setEnabled(true);
		requestCodeButton.setText(R.string.common_resend);
	}

}
