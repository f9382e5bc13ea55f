/*
 * Shows one of three lists of users linked by likes, chosen by an integer argument, inside a
 * pull-to-refresh recycler base class whose inherited fields (items, page, pageSize, adapter,
 * footView, emptyView, recyclerView) it fills. Refresh and load-more fetch pages from
 * UserRepository on a new thread, deliver results on the main thread, and stop when the view is
 * destroyed. Tapping a row's icon likes back or cancels a like; on success the row is removed and
 * a LikeMeEvent is posted on RxBus. Each instance listens for that event from onCreate and may
 * reload. For non-VIP users the who-likes-me list can be blurred and covered by a touch-swallowing
 * membership prompt.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.PtrRecyclerFragment;
import com.drametec.monking.base.event.LikeMeEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.BlurringView;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LikeListFragment extends PtrRecyclerFragment {

    /**
     * One of the Constant.LIKE_TYPE_* values, read once in onCreate; it selects the request, the
     * empty-state art, the row icon and what a tap on that icon does.
     */
    private int likeType;

    /**
     * Overlay holding the membership prompt; handleData shows it only over a non-empty
     * who-likes-me list for a non-VIP user who is not female.
     */
    private View containView;
    private RadioButton memberButton;
    /**
     * Given the recycler view as its source only for non-VIP males; avatar load callbacks redraw
     * it so the blurred copy keeps up with loaded images.
     */
    private BlurringView blurringView;

    /**
     * Holds the RxBus subscription; it lives from onCreate to onDestroy, longer than the network
     * requests, which end at DESTROY_VIEW.
     */
    private CompositeSubscription subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an arguments Bundle: getArguments returns null without one and this line throws; a
        // Bundle lacking the key yields 0.
        likeType = getArguments().getInt("key_like_type");

        subscriptions = new CompositeSubscription();
        // Subscribing here instead of in onCreateView keeps a single bus subscription per instance
        // even when the view is torn down and rebuilt.
        subscribeLikeEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_like_list, container, false);
        // Runs before initEmptyAndMemberViews, which uses the inherited emptyView and
        // recyclerView.
        initViews(rootView);

        initEmptyAndMemberViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    @Override
    protected void autoRefresh() {
        // A non-VIP user viewing who likes them is loaded straight through onRefreshData instead
        // of the base class's auto refresh; all other cases keep the base behaviour.
        if (likeType == Constant.LIKE_TYPE_LIKE_ME) {
            if (!UserSession.getUser().is_vip()) {
                onRefreshData();
            } else {
                super.autoRefresh();
            }
        } else {
            super.autoRefresh();
        }
    }

    private void initEmptyAndMemberViews(View rootView) {

        // An unrecognised type leaves the empty view's icon and text untouched.
        if (likeType == Constant.LIKE_TYPE_LIKE_ME) {
            emptyView.setEmptyIcon(R.drawable.like_me_empty);
            emptyView.setEmptyText(R.string.empty_likeme_tip);

        } else if (likeType == Constant.LIKE_TYPE_ME_LIKE) {
            emptyView.setEmptyIcon(R.drawable.like_my_empty);
            emptyView.setEmptyText(R.string.empty_mylike_tip);

        } else if (likeType == Constant.LIKE_TYPE_BOTH) {
            emptyView.setEmptyIcon(R.drawable.app_empty_icon);
            emptyView.setEmptyText(R.string.empty_alllike_tip);

        }

        containView = ViewLess.$(rootView, R.id.access_contain);
        // Swallow touches so the blurred list below cannot be used
        containView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The prompt's button opens the account page in the web payment activity.
        memberButton = ViewLess.$(rootView, R.id.access_memeber);
        memberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startWebPayActivity(getContext(), AppUrls.getAccountUrl());
            }
        });
        blurringView = ViewLess.$(rootView, R.id.blurring_view);

        // For anyone other than a non-VIP male the blurring view gets no source view, so nothing
        // is blurred behind the overlay.
        if (!UserSession.getUser().is_vip()) {
            if (UserSession.getUser().getGender() == Constant.GENDER_MALE) {
                blurringView.setBlurredView(recyclerView);
            }
        }
    }

    private void initData() {

    }

    /**
     * Also receives the events this fragment posts itself. An event of its own type reloads only
     * when the list is now empty, e.g. after the last row was removed, so the empty state appears;
     * an event from another list type always reloads from page 1, e.g. liking back on the
     * who-likes-me list refreshes the mutual list.
     */
    private void subscribeLikeEvent() {
        subscriptions.add(RxBus.subscribe(
                LikeMeEvent.class,
                new Action1<LikeMeEvent>() {
                    @Override
                    public void call(LikeMeEvent event) {
                        if (likeType == event.getLikeType()) {
                            if (items == null || items.size() == 0) {
                                // onRefreshData does not reset page itself, so it is set to 1 here
                                // to fetch the first page again.
                                page = 1;
                                onRefreshData();
                            }
                            return;
                        }

                        page = 1;
                        onRefreshData();
                    }
                }));
    }

    @Override
    protected void onRefreshData() {
        // Requests whatever page currently holds; callers that want the first page set page to 1
        // beforehand.
        Observable<ListData<User>> likeObservable = UserRepository.getInstance()
                .getLikedUsers(likeType, page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // Ends the request when the view is destroyed, so the callbacks below never touch views
        // that are gone.
        likeObservable = likeObservable.compose(this.<ListData<User>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        likeObservable.subscribe(new Observer<ListData<User>>() {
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
            public void onNext(ListData<User> listData) {
                handleData(listData);
            }

            private void handleData(ListData<User> response) {
                if (ResponseHandler.handleListResponse(response, false)) {
                    // Replaces items with this page instead of appending, so a refresh drops any
                    // pages loaded before.
                    items = response.getData();
                    int size = items == null ? 0 : items.size();
                    if (size == 0) {
                        footView.hide();
                        emptyView.setVisibility(View.VISIBLE);
                        containView.setVisibility(View.GONE);
                    } else {
                        // A short page means the end of the list: with a pageSize of 20, a reply
                        // of 7 users goes to updateFooterState, while exactly 20 shows the loading
                        // footer for the next page.
                        if (items.size() < pageSize) {
                            updateFooterState();
                        } else {
                            footView.showLoading();
                        }
                        emptyView.setVisibility(View.GONE);

                        // The overlay check here is "not female" while the blur source was set
                        // only for males, so the two conditions differ for other gender values.
                        if (likeType == Constant.LIKE_TYPE_LIKE_ME) {
                            if (!UserSession.getUser().is_vip()
                                    && UserSession.getUser().getGender() != Constant.GENDER_FEMALE) {
                                containView.setVisibility(View.VISIBLE);
                            } else {
                                containView.setVisibility(View.GONE);
                            }
                        } else {
                            containView.setVisibility(View.GONE);
                        }
                    }

                    // Builds a fresh adapter over the new items on every successful refresh,
                    // including an empty one.
                    setupAdapter();
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = AdapterLess.$recycler(getActivity(), items, R.layout.activity_user_like_list_item,
                new AdapterLess.RecyclerCallBack<User>() {
                    @Override
                    public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder itemHolder, final User user) {
                        View container = itemHolder.$view(R.id.container);
                        ImageView avatar = itemHolder.$view(R.id.avatar);
                        TextView name = itemHolder.$view(R.id.tv_item_name_id);
                        TextView age = itemHolder.$view(R.id.tv_item_age_id);
                        TextView job = itemHolder.$view(R.id.tv_item_job_id);
                        TextView time = itemHolder.$view(R.id.tv_item_time_id);
                        ImageView icon = itemHolder.$view(R.id.iv_item_like_id);

                        // For non-VIP males, every avatar load, whether it succeeds or fails,
                        // schedules a blur redraw 200 ms later so the blurred copy picks up the
                        // new image; returning false leaves Glide's default handling of the result
                        // in place.
                        ImageLoader.loadAvatarWithListener(getContext(), avatar, user.getAvatar(), user.getGender(), new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                if (!UserSession.getUser().is_vip()
                                        && UserSession.getUser().getGender() == Constant.GENDER_MALE) {
                                    blurringView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            blurringView.invalidate();
                                        }
                                    }, 200);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (!UserSession.getUser().is_vip()
                                        && UserSession.getUser().getGender() == Constant.GENDER_MALE) {
                                    blurringView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            blurringView.invalidate();
                                        }
                                    }, 200);
                                }
                                return false;
                            }
                        });

                        name.setText(user.getNickname());
                        // A height of 0 or less hides the badge; otherwise males show height, e.g.
                        // 175 gives "175cm", and females show an age derived from the birthday, a
                        // value in seconds turned into milliseconds.
                        if (user.getHeight() > 0) {
                            if (user.getGender() == Constant.GENDER_MALE) {
                                age.setText(user.getHeight() + "cm");
                                age.setBackgroundResource(R.drawable.age_bg_male);
                            } else {
                                age.setText(BizUtils.getYearDifference(user.getBirthday() * 1000L) + getString(R.string.search_age));
                                age.setBackgroundResource(R.drawable.age_bg_female);
                            }
                            age.setVisibility(View.VISIBLE);

                        } else {
                            age.setVisibility(View.GONE);
                        }
                        age.setBackgroundResource(user.getGender() == Constant.GENDER_MALE ? R.drawable.age_bg_male : R.drawable.age_bg_female);
                        job.setText(user.getJob());
                        // created is in seconds; multiplying by 1000L keeps the product a long,
                        // since a value like 1,600,000,000 times 1000 would overflow an int.
                        time.setText(BizUtils.formatRelativeTime(user.getCreated() * 1000L));

                        if (likeType == Constant.LIKE_TYPE_LIKE_ME) {
                            icon.setBackgroundResource(R.drawable.user_like_icon_normal);
                        } else if (likeType == Constant.LIKE_TYPE_ME_LIKE) {
                            icon.setBackgroundResource(R.drawable.user_like_icon_pressed);
                        } else if (likeType == Constant.LIKE_TYPE_BOTH) {
                            icon.setBackgroundResource(R.drawable.user_like_all_lile);
                        }
                        icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On the who-likes-me list a tap likes back and first sends a
                                // greeting unless RecordLimiter already holds a recent one for
                                // this uid; on the other two lists the tap cancels the like.
                                if (likeType == Constant.LIKE_TYPE_LIKE_ME) {
                                    if (!RecordLimiter.hasRecentHello(user.getUid())) {
                                        ChatHelper.sendGreeting(user.getUid(), user.getAvatar(), user.getNickname());
                                        RecordLimiter.saveHello(user.getUid());
                                    }

                                    addLike(user);

                                } else {
                                    removeLike(user);
                                }
                            }
                        });

                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping anywhere else on the row opens the profile screen.
                                openProfile(user);
                            }
                        });
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    private void openProfile(User user) {
        Bundle bundle = new Bundle();
        // ProfileActivity receives the whole User as a Serializable extra under "key_user".
        bundle.putSerializable("key_user", user);
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // loadingMore stays true while the request runs and is cleared in both onCompleted and
        // onError.
        loadingMore = true;
        // The page number advances before the request; onError steps it back so the next load-more
        // asks for the same page again, e.g. a failed page 3 leaves page at 2.
        page++;

        Observable<ListData<User>> likeObservable = UserRepository.getInstance()
                .getLikedUsers(likeType, page, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        likeObservable = likeObservable.compose(this.<ListData<User>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        likeObservable.subscribe(new Observer<ListData<User>>() {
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
            public void onNext(ListData<User> listData) {
                handleData(listData);
            }

            private void handleData(ListData<User> response) {
                // Unlike a refresh, this page goes to the base class's handleListData instead of
                // replacing items here.
                handleListData(response);
            }
        });
    }

    /**
     * Likes the user back; after a successful response the row is removed 100 ms later and a
     * LikeMeEvent with this list's type is posted, which reloads other list types and, if this
     * list is left empty, this one too.
     */
    private void addLike(final User user) {
        Observable<Data> likeObservable = UserRepository.getInstance()
                .likeUser(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        likeObservable = likeObservable.compose(this.<Data>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        likeObservable.subscribe(new Observer<Data>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                LogLess.$d("add like fail: " + user.getUid());
                ResponseHandler.handleNetworkError(e, true);
            }

            @Override
            public void onNext(Data data) {
                handleResult(data);
            }

            private void handleResult(Data response) {
                // A reply that handleDataResponse rejects stops here, keeping the row and posting
                // no event.
                if (!ResponseHandler.handleDataResponse(response, true)) {
                    return;
                }
                LogLess.$d("add like success: " + user.getUid());
                adapter.notifyDataSetChanged();

                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user is looked up again after the delay because a refresh may have
                        // replaced items meanwhile; -1 skips both the removal and the event.
                        int index = items.indexOf(user);
                        if (index != -1) {
                            hideFooterIfIdle();

                            items.remove(index);
                            // The adapter is notified one position past the list index, e.g. the
                            // user at index 0 is reported at position 1.
                            adapter.notifyItemRemoved(index + 1);
                            LikeMeEvent event = new LikeMeEvent();
                            event.setLikeType(likeType);
                            RxBus.getInstance().post(event);
                        }
                    }
                }, 100);

            }
        });
    }

    /**
     * Mirrors addLike for cancelling a like: on a successful response the row is removed after 100
     * ms and a LikeMeEvent with this list's type is posted.
     */
    private void removeLike(final User user) {
        Observable<Data> dislikeObservable = UserRepository.getInstance()
                .cancelLike(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        dislikeObservable = dislikeObservable.compose(this.<Data>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        dislikeObservable.subscribe(new Observer<Data>() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                LogLess.$d("delete like fail: " + user.getUid());
                ResponseHandler.handleNetworkError(e, true);
            }

            @Override
            public void onNext(Data data) {
                handleResult(data);
            }

            private void handleResult(Data response) {
                if (!ResponseHandler.handleDataResponse(response, true)) {
                    return;
                }
                adapter.notifyDataSetChanged();

                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked after the delay for the same reason as in addLike; a user no
                        // longer in items is skipped.
                        int index = items.indexOf(user);
                        if (index != -1) {
                            hideFooterIfIdle();

                            items.remove(index);
                            adapter.notifyItemRemoved(index + 1);
                            LikeMeEvent event = new LikeMeEvent();
                            event.setLikeType(likeType);
                            RxBus.getInstance().post(event);
                        }
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the RxBus subscription made in onCreate; requests were already ended at
        // DESTROY_VIEW.
        subscriptions.unsubscribe();
    }
}
