/*
 * Loads the visitors page by page through UserRepository into a grid. Pull-to-refresh and
 * load-more come from PtrRecyclerActivity, which owns page, items, adapter, footView, emptyView
 * and loadingMore. A refresh replaces items and rebuilds the adapter. Loading more increments
 * page, passes the result to handleListData and rolls page back on failure. For non-VIP male
 * users, blurringView blurs the list and is redrawn after each avatar load, while accessContainer
 * blocks touches and links to the membership page. A UserFinishEvent on RxBus closes the screen.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.ActivityLess;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.PtrRecyclerActivity;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.BlurringView;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Three-column grid of the users who visited this user, 20 per page. Non-VIP users may see a blur
 * over the list and a membership entry.
 */
public class VisitorListActivity extends PtrRecyclerActivity<User> {

	/**
	 * Sent to getVisitors as the page size and compared with the returned count to judge whether
	 * another page may exist.
	 */
	private int visitorPageSize = 20;
	private CompositeSubscription subscriptions;

	private View accessContainer;
	private RadioButton memberRadio;

	private BlurringView blurringView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_visitor_list);
		setupViews();
		ActivityLess.$optimizeBackgroundOverdraw(this);
		subscriptions = new CompositeSubscription();
		subscribeEvents();

		initViews();
	}

	private void initViews() {

		setHeader(getTitle().toString(),true);

		initRecyclerView();

		accessContainer = ViewLess.$(this,R.id.access_contain);
		// Returning true consumes every touch the overlay's children leave unhandled, so the list
		// underneath cannot be scrolled or tapped through it.
		accessContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		memberRadio = ViewLess.$(this,R.id.access_memeber);
		memberRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityLauncher.startWebPayActivity(VisitorListActivity.this, AppUrls.getAccountUrl());
			}
		});

		blurringView = ViewLess.$(this, R.id.blurring_view);

		// The blur is attached only at creation, for a non-VIP user whose gender is GENDER_MALE; a
		// later change in VIP status does not remove it.
		if (!UserSession.getUser().is_vip() && UserSession.getUser().getGender() == Constant.GENDER_MALE){
			blurringView.setBlurredView(recyclerView);
		}
	}

	@Override
	protected void autoRefresh() {

		//用户非VIP，直接请求数据
		if (!UserSession.getUser().is_vip()){
			onRefreshData();
		}else {
			super.autoRefresh();
		}
	}

	@Override
	protected void initLayoutManager() {
		// The grid has three columns, so a full page of 20 fills six rows plus two cells.
		layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	protected int getEmptyThreshold() {
		return 15;
	}

	@Override
	protected void onRefreshData() {
		//刷新数据
		Observable<ListData<User>> observable =
				UserRepository.getInstance()
						.getVisitors(page,visitorPageSize)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread());
		// bindToLifecycle ties delivery of the result to the activity lifecycle.
		observable = observable.compose(bindToLifecycle());
		observable.subscribe(new Observer<ListData<User>>() {
			@Override
			public void onCompleted() {

				stopRefresh();
			}

			@Override
			public void onError(Throwable e) {

				stopRefresh();
				ResponseHandler.handleNetworkError(e,false);
			}

			@Override
			public void onNext(ListData<User> listData) {
				handleList(listData);
			}

			public void handleList(ListData<User> listData) {

				// The fetched list replaces items entirely instead of being appended.
				items = listData.getData();
				if (items == null || items.size() == 0) {
					footView.hide();
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setEmptyText(R.string.empty_visitor_tip);
					// With no visitors, the membership entry is hidden whatever the user's status.
					accessContainer.setVisibility(View.GONE);
				}else{
					// A short page, for example 12 of 20, is treated as the last one and the
					// footer state is left to updateFooterState; a full page of 20 shows the
					// footer for loading more.
					if (items.size() < visitorPageSize) {
						updateFooterState();
					}else{
						footView.show();
					}
					emptyView.setVisibility(View.GONE);
					//非VIP且性别不为0时显示会员入口
					if (!UserSession.getUser().is_vip() && UserSession.getUser().getGender() != Constant.GENDER_FEMALE) {
						accessContainer.setVisibility(View.VISIBLE);
					}else {
						accessContainer.setVisibility(View.GONE);
					}
				}

				// A new adapter is built on every refresh around the replaced items list.
				setupAdapter();
			}
		});
	}

	private void setupAdapter() {

		adapter = AdapterLess.$recycler(this, items, R.layout.activity_user_visitor_list_item,
				new AdapterLess.RecyclerCallBack<User>() {

					@Override
					public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder commonViewHolder, final User user) {
						View container = commonViewHolder.$view(R.id.container);
						ImageView avatarImage = commonViewHolder.$view(R.id.avatar);
						TextView heightText = commonViewHolder.$view(R.id.height);
						TextView genderText = commonViewHolder.$view(R.id.gender);
						TextView jobText = commonViewHolder.$view(R.id.job);


						// Both callbacks redraw the blur 200 ms after an avatar loads or fails, so
						// the blurred copy of the list catches up with images that arrive late.
						// Returning false lets Glide update the image view as usual.
						ImageLoader.loadImageWithListener(VisitorListActivity.this, avatarImage, user.getAvatar(),new RequestListener() {

							@Override
							public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
								//非VIP且性别为1时刷新模糊层
								if (!UserSession.getUser().is_vip() && UserSession.getUser().getGender() == Constant.GENDER_MALE){
									blurringView.postDelayed(new Runnable() {
										@Override
										public void run() {
											blurringView.invalidate();
										}
									},200);
								}

								return false;
							}

							@Override
							public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {

								//非VIP且性别为1时刷新模糊层
								if (!UserSession.getUser().is_vip() && UserSession.getUser().getGender() == Constant.GENDER_MALE){
									blurringView.postDelayed(new Runnable() {
										@Override
										public void run() {
											blurringView.invalidate();
										}
									},200);
								}
								return false;
							}
						});

						// A height of 0 or less hides the label; a height of 175 shows "175cm".
						if (user.getHeight() > 0) {
							heightText.setText(user.getHeight() +"cm");
							heightText.setVisibility(View.VISIBLE);
						}else {
							heightText.setVisibility(View.GONE);
						}

						// Any gender value other than GENDER_MALE shows the girl label.
						genderText.setText(user.getGender() == Constant.GENDER_MALE ? getString(R.string.regist_boye) : getString(R.string.regist_girl));
						jobText.setText(user.getJob());

						container.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// The whole User is serialized under "key_user" for
								// ProfileActivity.
								bundle.putSerializable("key_user", user);
								Intent intent = new Intent(VisitorListActivity.this, ProfileActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});

					}
				});

		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onLoadMore() {

		// loadingMore stays true until the request completes or fails, and both paths clear it.
		loadingMore = true;
		page++;
		Observable<ListData<User>> observable = UserRepository.getInstance()
				.getVisitors(page, visitorPageSize)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
		observable = observable.compose(bindToLifecycle());
		observable.subscribe(new Observer<ListData<User>>() {
			@Override
			public void onCompleted() {

				stopRefresh();
				loadingMore = false;
			}

			@Override
			public void onError(Throwable e) {

				stopRefresh();
				loadingMore = false;
				// Rolling the page back makes the next load-more retry the same page; if page 3
				// fails, page returns to 2 and the next attempt asks for 3 again.
				page--;

				ResponseHandler.handleNetworkError(e,true);
			}

			@Override
			public void onNext(ListData<User> listData) {
				handleResult(listData);
			}

			public void handleResult(ListData<User> listData) {

				// Unlike a refresh, the result goes to the base class's handleListData rather than
				// replacing items here.
				handleListData(listData);
			}
		});
	}

	private void subscribeEvents() {

		subscriptions.add(RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
			@Override
			public void call(UserFinishEvent event) {
				handleFinish(event);
			}

			public void handleFinish(UserFinishEvent userFinishEvent) {

				// Any UserFinishEvent closes this screen.
				VisitorListActivity.this.finish();
			}
		}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops listening for UserFinishEvent once the activity is gone.
		subscriptions.unsubscribe();
	}
}
