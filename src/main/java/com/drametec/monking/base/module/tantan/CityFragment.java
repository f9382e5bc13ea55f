/*
 * Shows a paged list of nearby users fetched from UserRepository, using the PtrRecyclerFragment
 * base for pull-to-refresh and load-more and sharing its fields page, pageSize, items, adapter,
 * loadingMore and the error and empty views. A refresh fetches the page the base currently holds,
 * replaces items and builds a new adapter. Load-more increments page first, appends the results
 * and rolls page back on failure. Each row shows avatar, name, distance, height or age, and a
 * greeting button gated by RecordLimiter. Tapping a row opens ProfileActivity with that User, and
 * onResume reloads whenever items is empty.
 */
package com.drametec.monking.base.module.tantan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.other.ViewThrottleClickListener;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.PtrRecyclerFragment;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.ListData;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CityFragment extends PtrRecyclerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_city, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has inflated the root and called
        // initViews.
        initListeners();
    }

    private void initListeners() {
        errorView.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides both the error and empty views and shows the list again before
                // refreshing, so a successful reload becomes visible.
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ptrFrame.autoRefresh();
            }
        });
    }

    @Override
    protected void onRefreshData() {
        // The request runs on a new background thread, while callbacks are delivered on the main
        // thread because they change views.
        Observable<ListData<User>> observable =
                UserRepository.getInstance()
                        .getNearbyUsers(page, pageSize)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
        // The subscription ends when the fragment's view is destroyed, so late responses never
        // reach views that are already gone.
        observable = observable.compose(this.<ListData<User>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        observable.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {
                stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                stopRefresh();
                showLoadError();
            }

            @Override
            public void onNext(ListData<User> listData) {
                handleData(listData);
            }

            private void handleData(ListData<User> listData) {
                recyclerView.setVisibility(View.VISIBLE);
                // The list is replaced only when handleListResponse accepts the response. On
                // success the old items and adapter are dropped entirely, not merged.
                if (ResponseHandler.handleListResponse(listData, true)) {
                    items = listData.getData();
                    refreshFooter();
                    initAdapter();
                }
            }
        });
    }

    private void initAdapter() {
        // A fresh adapter over the new items list is created on every successful refresh and
        // attached to the RecyclerView below.
        adapter = AdapterLess.$recycler(
                getContext(),
                items,
                R.layout.fragment_city_list_item,
                new AdapterLess.RecyclerCallBack<User>() {
                    @Override
                    public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder holder, final User user) {
                        View container = holder.$view(R.id.container);
                        ImageView avatar = holder.$view(R.id.avatar);
                        ImageView video = holder.$view(R.id.video);
                        TextView name = holder.$view(R.id.name);
                        TextView ageOrHeight = holder.$view(R.id.age_or_height);
                        TextView distance = holder.$view(R.id.distance);
                        ImageView hello = holder.$view(R.id.hello);
                        TextView helloText = holder.$view(R.id.hello_text);

                        ImageLoader
                                .loadAvatar(getContext(), avatar, user.getAvatar(), user.getGender());

                        name.setText(user.getNickname());
                        video.setVisibility(
                                TextUtils.isEmpty(user.getVideo()) ? View.GONE : View.VISIBLE);
                        distance.setText(getString(R.string.city_distance_to)
                                + BizUtils.formatDistance(user.getDistance()));

                        // Males show height, hidden when it is 0. Every other gender shows age
                        // computed from the birthday, with the male or female badge background to
                        // match.
                        if (user.getGender() == Constant.GENDER_MALE) {
                            if (user.getHeight() != 0) {
                                ageOrHeight.setVisibility(View.VISIBLE);
                                ageOrHeight.setText(user.getHeight() + "cm");
                                ageOrHeight.setBackgroundResource(R.drawable.age_bg_male);
                            } else {
                                ageOrHeight.setVisibility(View.GONE);
                            }
                        } else {
                            ageOrHeight.setVisibility(View.VISIBLE);
                            ageOrHeight.setText(
                                    BizUtils.getYearDifference(user.getBirthday() * 1000L)
                                            + getString(R.string.search_age));
                            ageOrHeight.setBackgroundResource(
                                    R.drawable.age_bg_female);
                        }

                        // Both branches set the icon, the text and the listener. Rows are
                        // recycled, so this clears any greeting listener left over from the user
                        // previously bound to this holder.
                        if (RecordLimiter.hasRecentHello(user.getUid())) {
                            hello.setImageResource(R.drawable.say_hello_selected_icon);
                            helloText.setText(R.string.city_say_hellow_sucess);
                            hello.setOnClickListener(null);
                        } else {
                            hello.setImageResource(R.drawable.say_hello_normal_icon);
                            helloText.setText(R.string.city_say_hellow);
                            hello.setOnClickListener(new ViewThrottleClickListener() {
                                @Override
                                public void throttleClick(View v) {
                                    // The limiter is checked again at click time, so a second tap
                                    // made before the row rebinds cannot send another greeting.
                                    if (!RecordLimiter.hasRecentHello(user.getUid())) {
                                        ChatHelper.sendGreeting(user.getUid(), user.getAvatar(),
                                                user.getNickname());
                                        // The greeting is recorded right after sending, so every
                                        // later bind or click for this uid sees it as recent.
                                        RecordLimiter.saveHello(user.getUid());
                                        showToast(getString(
                                                R.string.city_say_hellow_sucess));
                                        // Rebinds all rows so this one switches to the sent icon
                                        // and text and loses its listener.
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public long getThrottleTime() {
                                    // Clicks on the greeting button are throttled to one per 3000
                                    // ms.
                                    return 3000L;
                                }
                            });
                        }

                        // The bound user is stored as a tag on the container, and the click
                        // handler reads it back. The click therefore opens whichever user the
                        // recycled view currently shows.
                        container.setTag(R.id.tag_for_home_item, user);
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                User user = (User) v.getTag(R.id.tag_for_home_item);
                                openProfile(user);
                            }
                        });
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    private void openProfile(User user) {
        Bundle bundle = new Bundle();
        // putSerializable requires User to be Serializable. The profile screen receives it in the
        // intent extras under key_user.
        bundle.putSerializable("key_user", user);
        Intent intent = new Intent(getContext(), ProfileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onLoadMore() {
        // The flag and page are set before the request. For example, page 2 becomes 3, and onError
        // restores it to 2 so the next load-more asks for page 3 again.
        loadingMore = true;
        page++;
        Observable<ListData<User>> observable =
                UserRepository.getInstance()
                        .getNearbyUsers(page, pageSize)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<User>>bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        observable.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {
                // The flag is cleared on both completion and error, so another load-more can
                // start.
                stopRefresh();
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                stopRefresh();
                loadingMore = false;
                page--;
                // Load-more failures go to handleNetworkError instead of the full-screen error
                // view, so rows already loaded stay on screen.
                ResponseHandler.handleNetworkError(e, true);
            }

            @Override
            public void onNext(ListData<User> listData) {
                handleData(listData);
            }

            private void handleData(ListData<User> listData) {
                // Results are added to the existing items through the base's appendItems, unlike a
                // refresh, which replaces them.
                appendItems(listData);
            }
        });
    }

    public void showLoadError() {
        // The error view replaces the list only when nothing has loaded yet. With existing rows, a
        // failed refresh leaves them visible.
        if (items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while the list is empty, for example on first display or after
        // an earlier refresh failed.
        if (items.size() == 0) {
            onRefreshData();
        }
    }
}
