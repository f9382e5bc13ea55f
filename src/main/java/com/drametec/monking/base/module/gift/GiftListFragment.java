/*
 * Shows the user's gift trades in a three-column pull-to-refresh grid, for the state passed in the
 * "key_gift_state" argument. Refresh and load-more each fetch one page from GiftRepository on a
 * new thread and deliver it on the main thread, and results stop arriving once the fragment's view
 * is destroyed. A refresh replaces items and builds a new adapter. A load-more passes the page to
 * appendItems and rolls page back if the request fails. The paging fields page, pageSize, items
 * and loadingMore come from PtrRecyclerFragment and are shared by both paths.
 */
package com.drametec.monking.base.module.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.PtrRecyclerFragment;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.model.GiftTrade;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.GiftRepository;
import com.drametec.monking.base.repository.json.ListData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 礼物列表
 */
public class GiftListFragment extends PtrRecyclerFragment<GiftTrade> {

	/**
	 * Picks which trade list to fetch. It also decides, for each row, whether the receiver or the
	 * sender is shown.
	 */
	private int giftState;
	private CompositeSubscription subscriptions;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so the fragment has to be created with a Bundle; a
		// missing "key_gift_state" key yields 0.
		giftState = getArguments().getInt("key_gift_state");
		subscriptions = new CompositeSubscription();
		init();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initLayoutManager() {
		// This replaces whatever layout manager the base class would use, putting three items on
		// each row.
		layoutManager = new GridLayoutManager(getContext(), 3);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected void onRefreshData() {
		Observable<ListData<GiftTrade>> observable = GiftRepository.getInstance().getGiftTrades(giftState, UserSession.getUserId(), page, pageSize)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
			// Binding to DESTROY_VIEW drops later results, so they never reach stopRefresh or
			// setupAdapter after the view is gone.
			observable = observable.compose(this.<ListData<GiftTrade>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
			observable.subscribe( new Observer<ListData<GiftTrade>>() {
			@Override public void onCompleted() {
				stopRefresh();
			}

			// stopRefresh runs on both completion and error, so the refresh indicator is cleared
			// either way.
			@Override public void onError(Throwable e) {
				stopRefresh();
				ResponseHandler.handleNetworkError(e, false);
			}

			@Override public void onNext(ListData<GiftTrade> data) {
				// Only a response accepted by handleListResponse replaces items. A rejected one
				// leaves the current list and adapter as they were.
				if (ResponseHandler.handleListResponse(data, false)) {
					items = data.getData();
					refreshFooter();
					// A new adapter is built around the new items list on each refresh, rather
					// than notifying the old one.
					setupAdapter();
				}
			}
		});
	}

	private void setupAdapter() {
		adapter = AdapterLess.$recycler(getActivity(), items, R.layout.fragment_gift_list_item, new AdapterLess.RecyclerCallBack<GiftTrade>() {
			@Override public void onBindViewHolder(int i, AdapterLess.RecyclerViewHolder viewHolder, GiftTrade item) {
				final User user;
				final Gift gift;
				// For sent gifts the row shows the person who received it; for any other state it
				// shows the sender. Example: with giftState == GIFT_STATE_SENT, item.getReceiver()
				// supplies the avatar and nickname.
				if(giftState == Constant.GIFT_STATE_SENT){
					user = item.getReceiver();
				}else {
					user = item.getSender();
				}
				gift = item.getGift();
				View container = viewHolder.$view(R.id.container);
				RoundedImageView avatar = viewHolder.$view(R.id.avatar);
				ImageView giftPic = viewHolder.$view(R.id.gift_pic);
				TextView userName = viewHolder.$view(R.id.user_name);
				TextView time = viewHolder.$view(R.id.time);
				TextView tag = viewHolder.$view(R.id.tag);
				ImageLoader.loadAvatar(getContext(), avatar, user.getAvatar(), user.getGender());
				ImageLoader.loadGift(getContext(), giftPic, gift.getGift_pic());
				userName.setText(user.getNickname());
				// The L suffix makes the product a long, so a value of 1,500,000,000 becomes
				// 1,500,000,000,000 without int overflow.
				time.setText(BizUtils.formatRelativeTime(item.getCreated() * 1000L));
				container.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						// Rows from the SYSTEM_UID account show a toast and open nothing. Any
						// other user is passed as a Serializable under "key_user" to
						// ProfileActivity.
						if (Constant.SYSTEM_UID == user.getUid()) {
							showToast("系统赠送礼物不能点击");
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("key_user", user);
						Intent intent = new Intent(getActivity(), ProfileActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				// Both branches set visibility because view holders are reused. Without the GONE
				// branch, a normal gift could keep a tag left over from an earlier row.
				if(gift.getType_id() != Constant.GIFT_TYPE_NORMAL) {
					tag.setText(gift.getType_name());
					tag.setVisibility(View.VISIBLE);
				}else {
					tag.setVisibility(View.GONE);
				}

			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override protected void onLoadMore() {
		loadingMore = true;
		// page is advanced before the request and stepped back in onError. Example: page 2 goes to
		// 3, and a failure returns it to 2, so the next load-more asks for page 3 again.
		page++;
		Observable<ListData<GiftTrade>> observable = GiftRepository.getInstance().getGiftTrades(giftState, UserSession.getUserId(), page, pageSize)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		observable = observable.compose(this.<ListData<GiftTrade>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
		observable.subscribe( new Observer<ListData<GiftTrade>>() {
			@Override public void onCompleted() {
				stopRefresh();
				// loadingMore, set at the start of onLoadMore, is cleared on both completion and
				// error.
				loadingMore = false;
			}

			@Override public void onError(Throwable e) {
				stopRefresh();
				loadingMore = false;
				page--;
				ResponseHandler.handleNetworkError(e, true);
			}

			@Override public void onNext(ListData<GiftTrade> data) {
				// Accepted pages go through appendItems and keep the current adapter, unlike a
				// refresh.
				if (ResponseHandler.handleListResponse(data, true)) {
					appendItems(data);
				}
			}
		});
	}

	private void init() {
	}

	@Override public void onDestroy() {
		super.onDestroy();
		subscriptions.unsubscribe();
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.empty_gift_tip);
	}
}
