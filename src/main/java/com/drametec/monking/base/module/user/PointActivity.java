/*
 * Point summary screen: it shows the user's point total and its cash value, and links to the point
 * history, a rules web page and the withdrawal flow. On start it first shows the cached points
 * from UserSession and asks the server whether withdrawing is allowed. It also reloads the
 * account, and when that request completes or fails it calls loadPoints again to redraw. An
 * AccountUpdateEvent triggers another account reload, and a UserFinishEvent closes the screen. Bus
 * subscriptions are held in a CompositeSubscription released in onDestroy, while network calls end
 * with the lifecycle through bindToLifecycle.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.module.common.WebviewActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PointActivity extends BaseActivity {
    private CompositeSubscription subscriptions;

    private View listWrapper;
    private TextView rulesText;
    private TextView pointText;
    private TextView moneyText;
    private Button withdrawButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_point);

        setupViews();

        // Created before subscribeEvents, which adds to it.
        subscriptions = new CompositeSubscription();

        initViews();
        bindClicks();
        subscribeEvents();
        // Cached values are shown at once. loadAccount calls loadPoints again once fresh data
        // arrives, so the withdraw-status request is sent a second time.
        loadPoints();
        loadAccount();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);

        listWrapper = ViewLess.$(this, R.id.point_list_wapper);
        rulesText = ViewLess.$(this, R.id.point_rules);
        pointText = ViewLess.$(this, R.id.point_value);
        moneyText = ViewLess.$(this, R.id.money_value);
        withdrawButton = ViewLess.$(this, R.id.request_withdraw);
    }

    private void bindClicks() {
        listWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointActivity.this, PointListActivity.class);
                PointActivity.this.startActivity(intent);
            }
        });

        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointActivity.this, WebviewActivity.class);
                intent.putExtra("webview_url", AppUrls.getPointRulesUrl());
                PointActivity.this.startActivity(intent);
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 300-point minimum equals 30 yuan at 10 points per yuan, the same 30 minimum
                // that PointWithdrawActivity enforces.
                if(UserSession.getAccountInfo().getPoint() < 300.0F) {
                    showToast(getString(R.string.user_point_limit_lower));
                    return;
                }
                Intent intent = new Intent(PointActivity.this, PointWithdrawActivity.class);
                PointActivity.this.startActivity(intent);
            }
        });
    }

    private void loadPoints() {
        // The point value is truncated to an int, so 1234.7 points shows as 1234.
        int point = (int) UserSession.getAccountInfo().getPoint();
        pointText.setText(point + "");
        // Integer division drops the remainder: 1239 points shows as 123 yuan.
        moneyText.setText(point / 10 + getString(R.string.search_yuan));

        UserRepository.getInstance()
                .getWithdrawCash()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<Data>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, false);
                    }

                    @Override
                    public void onNext(Data data) {
                        handleResult(data);
                    }

                    public void handleResult(Data data) {
                        // The button is enabled only when the server accepts the request. For the
                        // WEB_WITHDRAW_ING code the server message replaces the button label, and
                        // any other failure leaves the button unchanged.
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            withdrawButton.setEnabled(true);
                        } else if (data.getCode() == Constant.WEB_WITHDRAW_ING) {
                            // the server explains why withdrawing is not possible
                            withdrawButton.setText(data.getMsg());
                        }
                    }
                });
    }

    private void loadAccount() {
        UserRepository.getInstance()
                .getAccount()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<Data<Account>>() {
                    @Override
                    public void onCompleted() {
                        // Redraws from the session whether or not onNext stored a new account.
                        loadPoints();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, false);

                        // After a failure the cached values are redrawn, because the session
                        // account was not replaced.
                        loadPoints();
                    }

                    @Override
                    public void onNext(Data<Account> response) {
                        handleResult(response);
                    }

                    public void handleResult(Data<Account> data) {
                        // Only a successful response overwrites the session account that
                        // loadPoints reads.
                        if (ResponseHandler.handleDataResponse(data, false)) {
                            UserSession.setAccountInfo(data.getData());
                        }
                    }
                });
    }

    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(AccountUpdateEvent.class, new Action1<AccountUpdateEvent>() {
            @Override
            public void call(AccountUpdateEvent event) {
                // For example, PointPayActivity posts this event after a successful withdrawal, so
                // the totals here refresh.
                loadAccount();
            }
        }));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent event) {
                finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases both bus subscriptions so neither reload nor finish runs on a destroyed
        // activity.
        subscriptions.unsubscribe();
    }
}
