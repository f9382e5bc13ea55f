/*
 * Lets the user choose a whole-yuan amount to withdraw. The field is prefilled with the maximum
 * the points allow, which is points divided by 10 and truncated. The withdraw button parses the
 * field, requires at least 30, and opens PointPayActivity with the amount. The "all" text refills
 * the maximum. A FinishPointPayEvent posted after a successful payment closes this screen, and the
 * subscription is released in onDestroy.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.FinishPointPayEvent;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class PointWithdrawActivity extends BaseActivity {
    private CompositeSubscription subscriptions;

    private EditText moneyInput;
    private TextView restText;
    private TextView allText;
    private Button withdrawButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_point_withdraw);

        setupViews();
        // Created before subscribeEvents adds to it.
        subscriptions = new CompositeSubscription();

        initViews();
        bindClicks();
        subscribeEvents();
        refreshMoney();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);

        moneyInput = ViewLess.$(this, R.id.money_edit);
        restText = ViewLess.$(this, R.id.money_rest);
        allText = ViewLess.$(this, R.id.money_all);

        withdrawButton = ViewLess.$(this, R.id.request_withdraw);
    }

    private void bindClicks() {
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // parseInt throws for empty, decimal or non-numeric text such as "12.5". The
                    // catch below turns that into an input-error toast.
                    int amount = Integer.parseInt(moneyInput.getText().toString());
                    // 30 yuan is the same floor as the 300-point check in PointActivity.
                    if(amount < 30) {
                        showToast(getString(R.string.user_point_limit_lower));
                        return;
                    }
                    Intent intent = new Intent(PointWithdrawActivity.this, PointPayActivity.class);
                    // PointPayActivity reads this amount under the same "monkey" key.
                    intent.putExtra("monkey", amount);
                    PointWithdrawActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                    showToast(getString(R.string.user_point_tomoney_input_error));
                }
            }
        });

        allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the field to the current maximum.
                moneyInput.setText(getMaxWithdraw() + "");
            }
        });
    }

    private void refreshMoney() {
        int money = getMaxWithdraw();
        // The prefill and the remaining-balance label both use the same maximum.
        moneyInput.setText(money + "");
        restText.setText(money + getString(R.string.search_yuan));
    }

    private int getMaxWithdraw() {
        // Float division then truncation: 1259 points gives 125.9, which becomes 125 yuan.
        return (int)(UserSession.getAccountInfo().getPoint() / 10.0f);
    }

    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(FinishPointPayEvent.class, new Action1<FinishPointPayEvent>() {
            @Override
            public void call(FinishPointPayEvent event) {
                // Closes once PointPayActivity reports a successful withdrawal.
                finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the bus from calling finish on a destroyed activity.
        subscriptions.unsubscribe();
    }
}
