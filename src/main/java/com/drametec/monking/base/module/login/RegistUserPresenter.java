/*
 * Registration presenter. The parent class gets the view and VALIDATE_TYPE_REGIST, and submit
 * sends the whole RegistView form in one request on a new thread, with the reply handled on the
 * main thread.
 */
package com.drametec.monking.base.module.login;

import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Registration: the code is asked under the registration type, then POST user/register sends the
 * phone, code, password, nickname and gender; the new user's session is kept as a login keeps it.
 */
public class RegistUserPresenter extends RegistPresenter {
	/**
	 * Kept here as RegistView because submit needs its form getters.
	 */
	private RegistContract.RegistView view;

	public RegistUserPresenter(RegistContract.RegistView view) {
		super(view, Constant.VALIDATE_TYPE_REGIST);
		this.view = view;
	}

	@Override
	public void submit() {
		UserRepository.getInstance().register(view.getPhone(), view.getValidateCode(), view.getPassword(),
				view.getNickname(), view.getGender())
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Data<User>>() {
				@Override
				public void call(Data<User> resp) {
					if (ResponseHandler.handleDataResponse(resp, true)) {
						User user = resp.getData();
						UserSession.setUser(user);
						UserSession.setUserId(user.getUid());
						UserSession.setToken(user.getToken());
						// onValidateSuccess runs only after the session is stored. A rejected
						// reply is handled by handleDataResponse, and the view is not told.
						view.onValidateSuccess();
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					ResponseHandler.handleNetworkError(e, true);
				}
			});
	}
}
