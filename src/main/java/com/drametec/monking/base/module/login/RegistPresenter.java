/*
 * Drives SMS-code verification for a RegistContract view. requestValidateCode asks UserRepository
 * for a code of codeType and, on success, runs a per-second countdown on the view; submit sends
 * the phone, code and password to resetPassword and reports success. Network work runs on new
 * threads, and results reach the view on the main thread. The countdown subscription is kept in a
 * field so it can end itself at the maximum, and it is also tied to the view's lifecycle until
 * DESTROY.
 */
package com.drametec.monking.base.module.login;

import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegistPresenter implements RegistContract.Presenter {
	private RegistContract.View view;
	private Subscription countdownSubscription;
	/** The captcha type asked for: 1 password reset, 0 registration. */
	private int codeType = Constant.VALIDATE_TYPE_FORGOT;

	public RegistPresenter(RegistContract.View view) {
		this.view = view;
	}

	/**
	 * Lets a caller choose the code type instead of the default.
	 */
	protected RegistPresenter(RegistContract.View view, int codeType) {
		this(view);
		this.codeType = codeType;
	}

	@Override
	public void submit() {
		// The password is sent exactly as view.getPassword() returns it. An accepted response
		// calls onValidateSuccess, and a rejected one is left to ResponseHandler.
		UserRepository.getInstance().resetPassword(view.getPhone(), view.getValidateCode(), view.getPassword())
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<Data>(){
				@Override
				public void onNext(Data resp) {
					handleSubmitResponse(resp);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					ResponseHandler.handleNetworkError(e, true);
				}

				public void handleSubmitResponse(Data data) {
					if(ResponseHandler.handleDataResponse(data, true)) {
						view.onValidateSuccess();
					}
				}
			});
	}

	@Override
	public void requestValidateCode() {
		// The view disables its button before the request. Both failure paths, a network error and
		// a rejected response, call onValidateFailed so the button is enabled again.
		view.showCodeRequesting();
		UserRepository.getInstance().getSmsCode(view.getPhone(), codeType)
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<Data<String>>(){
				@Override
				public void onNext(Data<String> resp) {
					handleCodeResponse(resp);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					ResponseHandler.handleNetworkError(e, true);
					view.onValidateFailed();
				}

				public void handleCodeResponse(Data<String> resp) {
					if(ResponseHandler.handleDataResponse(resp, true)) {
						startCountdown();
					} else {
						view.onValidateFailed();
					}
				}
			});
	}

	// Ticks once per second for a 90-second resend countdown
	private void startCountdown() {
		// interval(0, 1) emits 0 immediately, then one more tick per second. With a maximum of 90,
		// ticks 0 to 89 show 90 down to 1, and tick 90 unsubscribes and calls onCountdownFinished.
		// bindUntilEvent stops the ticks if the activity is destroyed first.
		countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.compose(view.getLifecycleProvider().<Long>bindUntilEvent(ActivityEvent.DESTROY))
			.subscribe(new Observer<Long>(){
				@Override
				public void onNext(Long tick) {
					handleTick(tick);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {

				}

				public void handleTick(Long tick) {
					if(tick < Constant.VALIDETE_CODE_WATING_TIME_MAX){
						view.showCountdown(Constant.VALIDETE_CODE_WATING_TIME_MAX - tick);
					} else {
						if(countdownSubscription != null) {
							countdownSubscription.unsubscribe();
						}
						view.onCountdownFinished();
					}
				}
			});
	}
}
