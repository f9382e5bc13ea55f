/*
 * Edits the user's monologue, the profile's "spoken" field. onCreate fills the box from the
 * session user, and a watcher keeps a "length/140" counter current as the text changes. The
 * header's save action checks the text and sends it as a one-field PATCH. When ResponseHandler
 * accepts the response, the session user is replaced, UserEditEvent is posted and the screen
 * closes.
 */
package com.drametec.monking.base.module.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserEditEvent;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.CustomToast;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 编辑个人独白
 */
public class EditHeartActivity extends BaseActivity {

    private EditText contentEdit;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit_heart);

        setupViews();
        // The header title is taken from the activity's own title.
        setHeader(getTitle().toString(), true);

        contentEdit = ViewLess.$(this, R.id.content);
        countView = ViewLess.$(this, R.id.count);
        contentEdit.setText(UserSession.getUser().getSpoken());
        header.setRightText(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSpoken();
            }
        });
        // The watcher is added after the saved text is set, so the counter starts at that text's
        // length here.
        countView.setText(contentEdit.getText().length() + "/140");
        initTextWatcher();
    }

    private void initTextWatcher() {

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher only updates the counter; nothing in this activity stops text from
                // going past 140.
                countView.setText(s.length() + "/" + "140");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void saveSpoken() {
        String content = contentEdit.getText().toString();
        // TextUtils.isEmpty rejects only a zero-length string. Text of only spaces passes and is
        // saved as is, since the content is never trimmed.
        if (TextUtils.isEmpty(content)) {
            CustomToast.show(getApplicationContext(), getString(R.string.common_empty_cotent));
            return;
        }
        if (BizUtils.containsBlockedWord(content)) {
            CustomToast.show(getApplicationContext(), getString(R.string.toast_word_bad));
            return;
        }

        // The loading dialog is shown only after both checks pass, so a rejected save never has a
        // dialog left to close.
        showLoading();

        android.support.v4.util.ArrayMap<String, Object> changes = new android.support.v4.util.ArrayMap<>();
        changes.put("spoken", content);

        // Work runs on a new thread and results come back on the main thread, where the callbacks
        // update the dialog and views.
        UserRepository.getInstance().patchUser(UserSession.getUserId(), changes)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data<User>>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        // On a network error the dialog closes and the screen stays open, so the
                        // user can try saving again.
                        ResponseHandler.handleNetworkError(throwable, true);
                    }

                    @Override
                    public void onNext(Data<User> data) {
                        handleResponse(data);
                    }

                    public void handleResponse(Data<User> data) {
                        // The dialog is closed before the result is checked, so it also closes
                        // when ResponseHandler rejects the response.
                        hideLoading();
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            UserSession.setUser(data.getData());
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserEditEvent());
                            showToast(getString(R.string.common_save_success));
                            finish();
                        }
                    }
                });
    }
}
