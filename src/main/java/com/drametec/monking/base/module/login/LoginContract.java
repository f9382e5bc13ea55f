package com.drametec.monking.base.module.login;

import com.drametec.monking.base.core.FragmentDataView;

/**
 * Login contract: the presenter offers password, SMS-code and third-party login, and the view
 * exposes phone, password, a sent code and success.
 */
public interface LoginContract {

	interface Presenter {
		void requestCode(String phone);

		void submitLogin();

		void loginByPassword(String phone, String password);
		void loginByCode(String phone, String code);

		void loginByThirdParty(int type, String accessToken, String openId);
	}

	interface View extends FragmentDataView<Presenter>{
		void onLoginSuccess();

		void onCodeSent();

		void showMessage(String text);

		String getPhone();
		String getPassword();
	}
}
