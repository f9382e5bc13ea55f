/*
 * Gift shop screen that lists the catalog in a three-column grid under a header showing the user's
 * gold balance. Tapping a gift first checks the cached balance and VIP rule. It then either opens
 * GiftSendDialog or, when launched with from type 2, posts the chosen gift as a GiftSelectEvent
 * and closes. Sending happens when a GiftSendEvent arrives on the RxBus: sendGift calls the
 * repository, and handleSendResult then sends a chat message carrying the trade id, refreshes the
 * account, posts update events and finishes. The receiver, from type and gift list come from the
 * intent and the load, and the balance is shared through UserSession.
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
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.event.gift.GiftSelectEvent;
import com.drametec.monking.base.event.gift.GiftSendEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.event.user.UserOhterUpdateEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.model.GiftTrade;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.GiftRepository;
import com.drametec.monking.base.repository.UserRepository;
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

public class GiftShopActivity extends BaseActivity {

    /**
     * Read from the "key_from_type" extra; selects what a tap does: 0 or 1 open the send dialog, 2
     * returns the gift to the caller, and other values do nothing after the checks.
     */
    private int fromType = 0;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    private com.zallavex.lesscode.core.other.DividerItemDecoration itemDecoration;

    private View goldInfoView;
    private TextView goldText;

    private CompositeSubscription subscriptions;
    /**
     * Taken from the intent; sendGift and sendGiftMessage dereference it, so a send needs the
     * extra to be present.
     */
    private User receiver;
    private List<Gift> gifts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_shop);
        setupViews();

        receiver = (User) getIntent().getSerializableExtra("key_gift_receiver");
        fromType = getIntent().getIntExtra("key_from_type", 0);

        subscriptions = new CompositeSubscription();

        // The loading dialog must exist before sendGift calls showLoading.
        initLoadingDialog();
        loadingDialog.setMessage(getString(R.string.gift_sending));

        initTitleBar();
        initViews();
        // Bus subscriptions need the CompositeSubscription created just above.
        subscribeEvents();
        loadGifts();
    }

    private void initTitleBar() {
        setHeaderTitle(R.string.title_activity_gift_shop, true);
        header.setLeftImage(R.drawable.header_menu_back);
    }

    private void initViews() {
        goldInfoView = ViewLess.$(this, R.id.gold_info);
        goldText = ViewLess.$(this, R.id.gold);
        goldInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startWebPayActivity(GiftShopActivity.this, AppUrls.getAccountUrl());
            }
        });
        recyclerView = ViewLess.$(this, R.id.recyclerview);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // A transparent one-pixel divider, so grid cells are separated by a thin gap rather than a
        // visible line.
        itemDecoration = new com.zallavex.lesscode.core.other.DividerItemDecoration(this, 1, new ColorDrawable(0));
        itemDecoration.setHeight(1);
        recyclerView.addItemDecoration(itemDecoration);
        updateGoldText();
    }

    private void updateGoldText() {
        // Falls back to 0 when no account info is cached, so the label reads the prefix followed
        // by 0.
        int gold = 0;

        if (UserSession.getAccountInfo() != null) {
            gold = UserSession.getAccountInfo().getGold();
        }

        // goldText is only set in initViews; the check keeps a call made before that from failing.
        if (goldText != null) {
            goldText.setText(getString(R.string.gift_corn_remain) + gold);
        }
    }

    private void loadGifts() {
        // The list is fetched on a new thread and delivered on the main thread, tied to the
        // activity through bindToLifecycle.
        Observable<ListData<Gift>> observable = GiftRepository.getInstance().getGiftList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<Gift>>bindToLifecycle());
        observable.subscribe(new Observer<ListData<Gift>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown; the grid stays without an adapter.
                CustomToast.show(GiftShopActivity.this, getString(R.string.gift_data_error));
            }

            @Override
            public void onNext(ListData<Gift> data) {
                handleGiftList(data);
            }
        });
    }

    public void handleGiftList(ListData<Gift> data) {
        // Each delivery replaces the list and builds a new adapter rather than updating the old
        // one.
        gifts = data.getData();
        setupGiftAdapter();
    }

    private void setupGiftAdapter() {
        adapter = AdapterLess.$recycler(this, gifts, R.layout.activity_gift_shop_item, new AdapterLess.RecyclerCallBack<Gift>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder holder, final Gift gift) {
                View containerView = holder.$view(R.id.container);
                ImageView picView = holder.$view(R.id.pic);
                TextView nameView = holder.$view(R.id.name);
                TextView priceView = holder.$view(R.id.price);
                TextView tagView = holder.$view(R.id.tag);

                ImageLoader.loadGift(GiftShopActivity.this, picView, gift.getGift_pic());
                nameView.setText(gift.getGift_name());
                priceView.setText(gift.getGold() + getString(R.string.gift_corn_tips1));

                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing account counts as too little gold; with 50 gold and a 100-gold
                        // gift the recharge dialog shows and nothing else happens, while exactly
                        // 100 gold passes.
                        if (UserSession.getAccountInfo() == null || UserSession.getAccountInfo().getGold() < gift.getGold()) {
                            BizUtils.showRechargeDialog(GiftShopActivity.this, getString(R.string.gift_corn_tips2));
                            return;
                        }
                        // Type 2 gifts need VIP; the check runs only after the balance check and
                        // dereferences the session user.
                        if (!UserSession.getUser().is_vip() && gift.getType_id() == 2) {
                            BizUtils.showVipDialog(GiftShopActivity.this, getString(R.string.gift_corn_tips3));
                        } else if (fromType == 0 || fromType == 1) {
                            final GiftSendDialog giftSendDialog = new GiftSendDialog(GiftShopActivity.this);
                            giftSendDialog.setGift(gift);
                            giftSendDialog.show();
                        } else if (fromType == 2) {
                            GiftSelectEvent event = new GiftSelectEvent();
                            event.setGift(gift);

                            // The caller that opened the shop with from type 2 receives the gift
                            // through this event; no send happens here.
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(event);

                            finish();
                        }
                    }
                });

                // Any type other than normal shows its type name as a tag; normal gifts hide the
                // tag.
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
        // The loading dialog is hidden in onCompleted or onError, whichever ends the call.
        showLoading();

        Observable<Data<GiftTrade>> observable = GiftRepository.getInstance().giveGift(
                1,
                gift.getId(),
                receiver.getUid());

        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<Data<GiftTrade>>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.show(GiftShopActivity.this, getString(R.string.chat_got_gift_error));
                        hideLoading();
                    }

                    @Override
                    public void onNext(Data<GiftTrade> data) {
                        handleSendResult(gift, data);
                    }
                });
    }

    public void handleSendResult(Gift gift, Data<GiftTrade> data) {
        // Nothing below runs unless ResponseHandler accepts the response.
        if (ResponseHandler.handleDataResponse(data, true)) {
            CustomToast.show(this, getString(R.string.chat_got_gift_success));

            // The trade id must be copied onto the gift before sendGiftMessage, which puts it into
            // the chat message.
            gift.setTrade_id(data.getData().getId());
            sendGiftMessage(gift);

            refreshAccount();

            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateEvent());
            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserOhterUpdateEvent());

            finish();
        }
    }

    private void sendGiftMessage(Gift gift) {
        ChatMessage message = ChatHelper.createChatMessage();
        // The recipient id is stored as a string, built by concatenating the uid onto an empty
        // string.
        message.setTo_id("" + receiver.getUid());
        message.setLocal_to_name(receiver.getNickname());
        message.setLocal_to_avatar(receiver.getAvatar());
        message.setMedia_type(4);
        message.setMedia_content(gift.getGift_pic());
        message.setMedia_gift_name(gift.getGift_name());
        message.setMedia_gift_price(gift.getGold());
        message.setMedia_gift_trade_id(gift.getTrade_id());

        // The message is sent through the shared client after the trade has already succeeded on
        // the server.
        AppMessageClientHolder.getClient().sendMessage(message);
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
                AccountUpdateEvent.class,
                new Action1<AccountUpdateEvent>() {
                    @Override
                    public void call(AccountUpdateEvent event) {
                        handleAccountUpdate(event);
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
     * Every GiftSendEvent on the bus starts a send to this screen's receiver.
     */
    public void handleGiftSend(GiftSendEvent event) {
        sendGift(event.getGift());
    }

    public void handleAccountUpdate(AccountUpdateEvent event) {
        refreshAccount();
    }

    public void handleUserFinish(UserFinishEvent event) {
        finish();
    }

    private void refreshAccount() {
        // Unlike the loads above, this call is not composed with bindToLifecycle.
        UserRepository.getInstance().getAccount()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data<Account>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Failures are ignored, leaving the cached balance and label as they were.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Data<Account> data) {
                        handleAccount(data);
                    }
                });
    }

    public void handleAccount(Data<Account> data) {
        if (ResponseHandler.handleDataResponse(data, false)) {
            // Updates the shared session balance first, so the label and later tap checks both see
            // the new value.
            UserSession.setAccountInfo(data.getData());
            updateGoldText();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all three bus subscriptions added in subscribeEvents.
        subscriptions.unsubscribe();
    }

}
