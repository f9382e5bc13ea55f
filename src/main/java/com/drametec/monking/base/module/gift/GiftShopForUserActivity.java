/*
 * Lists the gift trades recorded for one receiver in a three-column grid, each cell showing the
 * gift and a count. Tapping a cell runs the same balance and VIP checks as the gift shop, then
 * opens GiftSendDialog for that trade's gift. A GiftSendEvent on the RxBus triggers sendGift, and
 * a successful response shows a toast and posts UserOhterUpdateEvent. This screen stays open after
 * sending and sends no chat message.
 */
package com.drametec.monking.base.module.gift;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.gift.GiftSendEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.event.user.UserOhterUpdateEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.model.GiftTrade;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.GiftRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.dialog.GiftSendDialog;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GiftShopForUserActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    private com.zallavex.lesscode.core.other.DividerItemDecoration itemDecoration;

    private CompositeSubscription subscriptions;
    private User receiver;
    /**
     * Filled from the trade list response; each trade carries the Gift that its cell displays and
     * sends.
     */
    private List<GiftTrade> trades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_shop_for_user);
        setupViews();

        // Needed by both loadTrades and sendGift, which read its uid.
        receiver = (User) getIntent().getSerializableExtra("key_gift_receiver");

        subscriptions = new CompositeSubscription();

        // The loading dialog must exist before sendGift calls showLoading.
        initLoadingDialog();
        loadingDialog.setMessage(getString(R.string.gift_sending));

        initTitleBar();
        initViews();
        // Relies on the CompositeSubscription created just above.
        subscribeEvents();
        loadTrades();
    }

    private void initTitleBar() {
        setHeaderTitle(R.string.title_activity_gift_shop_for_user, true);
    }

    private void initViews() {
        recyclerView = ViewLess.$(this, R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new com.zallavex.lesscode.core.other.DividerItemDecoration(this, 1, new ColorDrawable(0));
        itemDecoration.setHeight(1);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void loadTrades() {
        // The receiver's uid is the only value taken from screen state; the other arguments are
        // fixed.
        Observable<ListData<GiftTrade>> observable = GiftRepository.getInstance().getGiftTrades(
                0,
                receiver.getUid(),
                1,
                1000)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<GiftTrade>>bindToLifecycle());
        observable.subscribe(new Observer<ListData<GiftTrade>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The exception's own message is shown as the toast text.
                showToast(e.getMessage());
            }

            @Override
            public void onNext(ListData<GiftTrade> data) {
                handleTradeList(data);
            }
        });
    }

    public void handleTradeList(ListData<GiftTrade> data) {
        // Each delivery replaces the list and builds a new adapter.
        trades = data.getData();
        setupTradeAdapter();
    }

    private void setupTradeAdapter() {
        adapter = AdapterLess.$recycler(this, trades, R.layout.activity_gift_shop_for_user_item, new AdapterLess.RecyclerCallBack<GiftTrade>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder holder, GiftTrade trade) {
                View containerView = holder.$view(R.id.container);
                ImageView picView = holder.$view(R.id.pic);
                TextView nameView = holder.$view(R.id.name);
                TextView numView = holder.$view(R.id.num);
                TextView tagView = holder.$view(R.id.tag);

                // Everything in the cell except the count comes from the nested gift, so a trade
                // without one cannot be bound.
                final Gift gift = trade.getGift();

                ImageLoader.loadGift(GiftShopForUserActivity.this, picView, gift.getGift_pic());
                nameView.setText(gift.getGift_name());
                // The count is shown with an "X" prefix, so a trade with num 3 reads "X3".
                numView.setText("X" + trade.getNum());

                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rules as the gift shop: a missing account or fewer gold than the
                        // price, e.g. 50 against 100, opens the recharge dialog and stops.
                        if (UserSession.getAccountInfo() == null || UserSession.getAccountInfo().getGold() < gift.getGold()) {
                            BizUtils.showRechargeDialog(GiftShopForUserActivity.this, getString(R.string.gift_corn_tips2));
                            return;
                        }
                        // Type 2 gifts need VIP; otherwise the send dialog opens for the gift.
                        if (!UserSession.getUser().is_vip() && gift.getType_id() == 2) {
                            BizUtils.showVipDialog(GiftShopForUserActivity.this, getString(R.string.gift_corn_tips3));
                        } else {
                            GiftSendDialog giftSendDialog = new GiftSendDialog(GiftShopForUserActivity.this);
                            giftSendDialog.setGift(gift);
                            giftSendDialog.show();
                        }
                    }
                });

                if (gift.getType_id() != Constant.GIFT_TYPE_NORMAL) {
                    tagView.setText(gift.getType_name());
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void sendGift(final Gift gift) {
        showLoading();

        Observable<Data<GiftTrade>> observable = GiftRepository.getInstance().giveGift(
                1,
                gift.getId(),
                receiver.getUid());
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onCompleted() {
                        // Hides the dialog opened by showLoading once the call ends; onError does
                        // the same on failure.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.show(GiftShopForUserActivity.this, getString(R.string.chat_got_gift_error));
                        hideLoading();
                    }

                    @Override
                    public void onNext(Data data) {
                        handleSendResult(data);
                    }
                });
    }

    public void handleSendResult(Data data) {
        // On success this screen only toasts and posts an update event; it neither finishes nor
        // refreshes the account.
        if (ResponseHandler.handleDataResponse(data, true)) {
            CustomToast.show(this, getString(R.string.gift_send_sucess));
            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserOhterUpdateEvent());
        }
    }

    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(
                GiftSendEvent.class,
                new Action1<GiftSendEvent>() {
                    @Override
                    public void call(GiftSendEvent event) {
                        handleGiftSend(event);
                    }
                }
        ));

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
     * Every GiftSendEvent on the bus sends the event's gift to this screen's receiver.
     */
    public void handleGiftSend(GiftSendEvent event) {
        sendGift(event.getGift());
    }

    public void handleUserFinish(UserFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both bus subscriptions added in subscribeEvents.
        subscriptions.unsubscribe();
    }

}
