package com.drametec.monking.base.module.login;

import com.drametec.monking.base.core.ActivityDataView;

/**
 * Registration contract; RegistPresenter calls View only on the main thread, through observeOn.
 */
public interface RegistContract {
	interface Presenter {
		void requestValidateCode();

		void submit();
	}

	interface View extends ActivityDataView<Presenter> {
		void showCodeRequesting();
		void showCountdown(long remaining);
		void onCountdownFinished();
		void onValidateSuccess();
		void onValidateFailed();

		String getPhone();
		String getPassword();
		String getValidateCode();
	}

	/** Registration also sends the nickname and the gender (1 male, 0 female). */
	interface RegistView extends View {
		String getNickname();
		int getGender();
	}
}
