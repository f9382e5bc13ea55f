/*
 * Changes the signed-in user's password. The header's confirm action checks the three fields,
 * hashes the old and new passwords the same way, and sends them through
 * UserRepository.updatePassword. The loading dialog is created and given its message once in
 * onCreate, so submit only shows and hides it. When the response is accepted, the returned user,
 * if any, replaces the session's user, id and token before the screen closes.
 */
package com.drametec.monking.base.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zallavex.lesscode.core.ActivityLess;
import com.zallavex.lesscode.core.EncodeLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.salt.Encode;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordUpdateActivity extends BaseActivity {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password_update);
        setupViews();
        ActivityLess.$optimizeBackgroundOverdraw(this);
        initLoadingDialog();
        // The message is set once here because the only request on this screen that uses the
        // dialog is the password update.
        loadingDialog.setMessage(getString(R.string.common_modifying));
        setHeader(getTitle().toString(), true);
        initViews();
        initExtras();
    }

    private void initViews() {
        header.setRightText(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        oldPasswordInput = ViewLess.$(this, R.id.password_old);
        newPasswordInput = ViewLess.$(this, R.id.password_new);
        confirmPasswordInput = ViewLess.$(this, R.id.password_new_confirm);
    }

    private void initExtras() {

    }

    private void submit() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Checks run in order: any empty field shows password_empty first, and a mismatch between
        // the new password and its confirmation is reported only once all three are filled.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            showToast(getString(R.string.password_empty));
        } else if (!newPassword.equals(confirmPassword)) {
            showToast(getString(R.string.password_diff));
        } else {
            // the server expects a slice of the salted double hash, not the plain password
            String oldHashed = EncodeLess.$md5(EncodeLess.$md5(oldPassword) + Encode.getEK());
            // substring(6, 26) keeps the twenty characters at indices 6 to 25 of the digest; the
            // new password goes through exactly the same steps, so both values have the same form.
            oldHashed = oldHashed.substring(6, 26);
            String newHashed = EncodeLess.$md5(EncodeLess.$md5(newPassword) + Encode.getEK());
            newHashed = newHashed.substring(6, 26);

            // Loading is shown only after validation passes, so a rejected form never opens the
            // dialog.
            showLoading();
            UserRepository.getInstance().updatePassword(oldHashed, newHashed)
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

                                public void handleResponse(Data<User> data) {
                                    // If the response carries a user, its id and token replace the
                                    // stored session values so later requests use them. With no
                                    // user the session is left as it was, and the screen closes
                                    // either way.
                                    if (ResponseHandler.handleDataResponse(data, true)) {
                                        showToast(getString(R.string.password_modify_success));
                                        User user = data.getData();
                                        if (user != null) {
                                            UserSession.setUser(user);
                                            UserSession.setUserId(user.getUid());
                                            UserSession.setToken(user.getToken());
                                        }
                                        finish();
                                    }
                                }
                            }
                    );
        }
    }
}
