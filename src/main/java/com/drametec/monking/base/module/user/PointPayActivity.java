/*
 * Final step of a withdrawal: it takes the yuan amount chosen in PointWithdrawActivity and
 * collects a payout account number and name. It then submits them through withdrawCash with the
 * amount converted back to points. On success it shows a toast and posts FinishPointPayEvent,
 * which closes PointWithdrawActivity. It also posts AccountUpdateEvent, which makes PointActivity
 * reload the account, and then it finishes itself. On a network error it stays open so the user
 * can retry.
 */
package com.drametec.monking.base.module.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.FinishPointPayEvent;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PointPayActivity extends BaseActivity {
    private EditText accountInput;
    private EditText nameInput;
    private Button submitButton;

    /**
     * Amount in yuan. It stays 0 if the extra is missing.
     */
    private int money = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_point_pay);

        setupViews();

        // The "monkey" key must match the one PointWithdrawActivity uses with putExtra.
        money = getIntent().getIntExtra("monkey", 0);

        initViews();
        bindClicks();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);

        accountInput = ViewLess.$(this, R.id.alipay_account);
        nameInput = ViewLess.$(this, R.id.alipay_name);
        submitButton = ViewLess.$(this, R.id.request_withdraw);
    }

    private void bindClicks() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdraw();
            }
        });
    }

    private void submitWithdraw() {
        int amount;
        try {
            amount = money;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Subscriber<Data> withdrawObserver = new Subscriber<Data>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ResponseHandler.handleNetworkError(e, true);
            }

            @Override
            public void onNext(Data data) {
                handleResult(data);
            }

            public void handleResult(Data data) {
                if (ResponseHandler.handleDataResponse(data, true)) {
                    showToast(getString(R.string.user_point_tomoney_success));

                    // Both events are posted before finish, so the withdraw screen closes and the
                    // summary screen reloads while this one closes.
                    com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new FinishPointPayEvent());
                    com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateEvent());

                    finish();
                }
            }
        };

        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
        // Yuan is converted back to points at 10 per yuan, so 30 yuan sends 300 points.
        params.put("point", amount * 10);
        params.put("opt_form", 2);
        // The account fields are sent as typed. Nothing on this screen checks them.
        params.put("account_no", accountInput.getText().toString());
        params.put("account_name", nameInput.getText().toString());

        // bindToLifecycle ends the request if the screen goes away before the response arrives.
        UserRepository.getInstance()
                .withdrawCash(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(withdrawObserver);
    }

}
