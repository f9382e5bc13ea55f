/*
 * Hosts a gift list fragment that is always opened in the received state, under a header showing
 * the activity title. It also listens on the RxBus for UserFinishEvent and closes itself when one
 * arrives. The bus subscription lives in a CompositeSubscription created in onCreate and released
 * in onDestroy.
 */
package com.drametec.monking.base.module.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserFinishEvent;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class GiftListActivity extends BaseActivity {

    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        setupViews();

        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);
        // Must exist before subscribeCloseEvent adds to it.
        subscriptions = new CompositeSubscription();
        subscribeCloseEvent();

        setHeader(getTitle().toString(), true);

        Fragment giftListFragment = new GiftListFragment();
        Bundle bundle = new Bundle();
        // The fragment reads this key to choose which gifts to show; here it is fixed to the
        // received state.
        bundle.putInt("key_gift_state", Constant.GIFT_STATE_RECEIVED);
        giftListFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, giftListFragment)
                .commit();
    }

    private void subscribeCloseEvent() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(
                UserFinishEvent.class,
                new Action1<UserFinishEvent>() {
                    @Override
                    public void call(UserFinishEvent event) {
                        handleUserFinish(event);
                    }
                }
        ));
    }

    /**
     * Any UserFinishEvent posted anywhere on the bus closes this screen.
     */
    public void handleUserFinish(UserFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the bus subscription so later UserFinishEvents no longer reach this finished
        // activity.
        subscriptions.unsubscribe();
    }

}
