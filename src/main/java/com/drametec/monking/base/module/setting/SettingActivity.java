/*
 * Hosts the settings fragment, wiring a SettingPresenterImpl to it, and closes itself whenever a
 * UserFinishEvent arrives on RxBus.
 */
package com.drametec.monking.base.module.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.ActivityLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserFinishEvent;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SettingActivity extends BaseActivity {

    /**
     * Holds the bus subscription so onDestroy can release it in one call, after which this
     * activity stops receiving events.
     */
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupViews();
        ActivityLess.$optimizeBackgroundOverdraw(this);

        subscriptions = new CompositeSubscription();
        initEventSubscription();

        SettingContract.SettingView fragment = SettingFragment.newInstance();
        fragment.setPresenter(new SettingPresenterImpl(fragment));
        // newInstance is typed as the view interface, so it is cast back to Fragment for the
        // transaction; the presenter is attached before the fragment is added.
        replaceFragment(getSupportFragmentManager(), (Fragment) fragment);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    private void initEventSubscription() {
        subscriptions.add(RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent event) {
                handleEvent(event);
            }

            public void handleEvent(UserFinishEvent event) {
                finish();
            }
        }));
    }
}
