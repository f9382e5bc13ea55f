/*
 * Manages the block list. Pages of Block entries from UserRepository.getBlockList fill a
 * pull-to-refresh list: a refresh replaces items and builds a new adapter, and load-more moves
 * page forward and appends. Each row's button calls unblockUser, which on success removes that
 * entry from the list and redraws it. The activity also listens on RxBus for UserFinishEvent and
 * finishes when one arrives; that subscription is kept in a CompositeSubscription that is released
 * in onDestroy.
 */
package com.drametec.monking.base.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.ActivityLess;
import com.zallavex.lesscode.core.AdapterLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.PtrRecyclerActivity;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Block;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 黑名单管理
 */
public class BlockActivity extends PtrRecyclerActivity<Block> {

    /**
     * Holds the RxBus subscriptions. It is created in onCreate before subscribeEvents adds to it,
     * and unsubscribed in onDestroy.
     */
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        ActivityLess.$optimizeBackgroundOverdraw(this);
        // Must exist before subscribeEvents adds to it on the next line.
        subscriptions = new CompositeSubscription();
        subscribeEvents();
        setHeader(getTitle().toString(), true);
        initRecyclerView();
        // unblockUser later sets a message on loadingDialog, so the dialog has to be prepared
        // here.
        initLoadingDialog();
    }

    @Override
    protected void onRefreshData() {
        Observable observable = UserRepository.getInstance().getBlockList(page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<Block>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<ListData<Block>>() {
            @Override
            public void onCompleted() {
                stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                stopRefresh();
                ResponseHandler.handleNetworkError(e, false);
            }

            @Override
            public void onNext(ListData<Block> data) {
                handleListData(data);
            }

            public void handleListData(ListData<Block> response) {
                // Each refresh replaces items with the page it receives and builds a new adapter
                // through initList.
                items = response.getData();
                refreshFooter();
                initList();
            }
        });
    }

    private void initList() {
        adapter = AdapterLess.$recycler(this, items, R.layout.activity_block_list_item, new AdapterLess.RecyclerCallBack<Block>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder viewHolder, final Block block) {
                viewHolder.$view(R.id.container);
                ImageView avatar = viewHolder.$view(R.id.avatar);
                TextView name = viewHolder.$view(R.id.name);
                Button blockCancle = viewHolder.$view(R.id.block_cancle);

                ImageLoader.loadAvatar(BlockActivity.this, avatar, block.getAvatar(), block.getGender());
                name.setText(block.getNickname());

                blockCancle.setTag(R.id.tag_for_home_item, block);
                // The listener captures the block from this binding, so each rebind of a recycled
                // row installs a listener for its own entry.
                blockCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unblockUser(block);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        // Raised before the request and lowered again in onError, so a failed page is requested
        // again on the next load-more.
        page++;
        Observable observable = UserRepository.getInstance().getBlockList(page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<Block>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<ListData<Block>>() {
            @Override
            public void onCompleted() {
                stopRefresh();
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                stopRefresh();
                loadingMore = false;
                page--;
                ResponseHandler.handleNetworkError(e, true);
            }

            @Override
            public void onNext(ListData<Block> data) {
                handleListData(data);
            }

            public void handleListData(ListData<Block> response) {
                BlockActivity.this.appendData(response);
            }
        });
    }

    public void unblockUser(final Block block) {
        showLoading();
        // The message is set after showLoading, on the dialog created by initLoadingDialog.
        loadingDialog.setMessage(getString(R.string.chat_black_poping));
        UserRepository.getInstance().unblockUser(block.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onNext(Data data) {
                        handleData(data);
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

                    public void handleData(Data response) {
                        if (ResponseHandler.handleDataResponse(response, true)) {
                            showToast(getString(R.string.chat_pop_cancel_block));
                            // remove drops the first entry equal to block, which is the instance
                            // bound to the row unless Block overrides equals. Then the whole list
                            // is redrawn.
                            items.remove(block);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.chat_block_list_empty_tips);
    }

    private void subscribeEvents() {
        subscriptions.add(RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent userFinishEvent) {
                handleEvent(userFinishEvent);
            }

            public void handleEvent(UserFinishEvent event) {
                // Any UserFinishEvent on the bus closes this screen.
                finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the RxBus subscriptions so that events are no longer delivered to the destroyed
        // activity.
        subscriptions.unsubscribe();
    }
}
