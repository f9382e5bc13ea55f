/*
 * Fetches the app dictionary at startup and stores it in the session when the response passes the
 * shared handler. It then routes the view: an empty or missing token leads to login, anything else
 * to main. Routing runs on completion and on error alike, so a failed dictionary fetch does not
 * hold up startup.
 */
package com.drametec.monking.base.module.start;

import android.text.TextUtils;

import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.Dictionary;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.json.Data;

import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StartPresenterImpl implements StartContract.StartPresenter {

    private StartContract.StartView view;

    public StartPresenterImpl(StartContract.StartView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        // The response is held back 60 ms, fetched on a new thread and delivered on the main
        // thread, because the callbacks drive navigation.
        SystemRepository.getInstance().getDictionary()
                .delay(60, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getLifecycleProvider().bindToLifecycle())
                .subscribe(new Observer<Data<Dictionary>>() {
                    @Override
                    public void onNext(Data<Dictionary> response) {
                        saveDictionary(response);
                    }

                    @Override
                    public void onCompleted() {
                        // TextUtils.isEmpty treats a null token like an empty one, so a session
                        // without a token goes to login.
                        if (TextUtils.isEmpty(UserSession.getToken())) {
                            view.navigateToLogin();
                        } else {
                            view.navigateToMain();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (TextUtils.isEmpty(UserSession.getToken())) {
                            view.navigateToLogin();
                        } else {
                            view.navigateToMain();
                        }
                    }

                    public void saveDictionary(Data<Dictionary> response) {
                        // Only a response that the handler accepts reaches setDictionary; a
                        // rejected one leaves the session's dictionary as it was.
                        if (ResponseHandler.handleDataResponse(response, true)) {
                            UserSession.setDictionary(response.getData());
                        }
                    }
                });
    }
}
