/*
 * Runs the login requests for LoginContract.View. Password, SMS code and third-party logins all go
 * through login(), which runs the request on a new thread, delivers on the main thread and is
 * bound to the view's lifecycle. A successful reply stores the user, id and token in UserSession
 * before the view is told, so the next screen finds the session set.
 */
package com.drametec.monking.base.module.login;

import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录：手机号密码、短信验证码和第三方账号
 */
public class LoginPresenter implements LoginContract.Presenter {
	private LoginContract.View view;

	public LoginPresenter(LoginContract.View view) {
		this.view = view;
	}

	@Override
	public void requestCode(String phone) {
		// The code is requested under LOGIN_TYPE_TOKEN, the same type loginByCode logs in with.
		// onCodeSent runs only when handleDataResponse accepts the reply.
		UserRepository.getInstance().getSmsCode(phone, Constant.LOGIN_TYPE_TOKEN)
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.compose(view.getLifecycleProvider().<Data<String>>bindToLifecycle())
			.subscribe(new Observer<Data<String>>() {
				@Override
				public void onNext(Data<String> resp) {
					if (ResponseHandler.handleDataResponse(resp, true)) {
						view.onCodeSent();
					}
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					ResponseHandler.handleNetworkError(e, true);
				}
			});
	}

	@Override
	public void submitLogin() {
		// getPassword returns the hashed form, so loginByPassword receives what the server
		// compares.
		loginByPassword(view.getPhone(), view.getPassword());
	}

	@Override
	public void loginByPassword(String phone, String password) {
		login(UserRepository.getInstance().loginByPhone(Constant.LOGIN_TYPE_PHONE, phone, password), phone);
	}

	/**
	 * The code requested with requestCode stands in the password field, under login type token.
	 */
	@Override
	public void loginByCode(String phone, String code) {
		login(UserRepository.getInstance().loginByPhone(Constant.LOGIN_TYPE_TOKEN, phone, code), phone);
	}

	@Override
	public void loginByThirdParty(int type, String accessToken, String openId) {
		login(UserRepository.getInstance().loginByThirdParty(type, accessToken, openId), null);
	}

	private void login(Observable<Data<User>> request, final String phone) {
		request.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.compose(view.getLifecycleProvider().<Data<User>>bindToLifecycle())
			.subscribe(new Observer<Data<User>>() {
				@Override
				public void onNext(Data<User> resp) {
					if (ResponseHandler.handleDataResponse(resp, true)) {
						User user = resp.getData();
						UserSession.setUser(user);
						UserSession.setUserId(user.getUid());
						UserSession.setToken(user.getToken());
						// Only phone logins pass a phone, so a third-party login keeps the
						// previously stored account name.
						if (phone != null) {
							UserSession.setAccountName(phone);
						}
						view.onLoginSuccess();
					}
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					ResponseHandler.handleNetworkError(e, true);
				}
			});
	}
}
