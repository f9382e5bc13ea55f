/*
 * Shows users who match a set of search criteria in a pull-to-refresh list. onCreate reads the
 * Search object from the intent. Both the refresh and load-more paths turn it into request
 * parameters through buildSearchParams and ask UserRepository.searchUsers for one page on a new
 * thread, with results delivered on the main thread. A successful refresh replaces items and
 * builds a new adapter through initList, while load-more moves page forward first and passes its
 * results to appendData. Each row shows profile fields, a greeting button gated by RecordLimiter
 * and a tap target that opens the profile.
 */
package com.drametec.monking.base.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.ActivityLess;
import com.zallavex.lesscode.core.AdapterLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.PtrRecyclerActivity;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Search;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.ListData;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the users matching the Search passed in the intent under "key_search". Pages are fetched
 * searchPageSize (15) at a time, starting from the current page.
 */
public class SearchResultActivity extends PtrRecyclerActivity<User> {

    /**
     * Set once in onCreate and read by buildSearchParams on every request, so the intent has to
     * carry a Search under key_search before any page is fetched.
     */
    private Search search;
    /**
     * Protected so a subclass can change the count that both the refresh request and the load-more
     * request send.
     */
    protected int searchPageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        setupViews();
        ActivityLess.$optimizeBackgroundOverdraw(this);
        // Both request paths build their parameters from this field, so it has to be read before
        // the list starts loading.
        search = (Search) getIntent().getSerializableExtra("key_search");
        setHeader(getTitle().toString(), true);
        initRecyclerView();
    }

    @Override
    public void onRefreshData() {
        Observable observable = UserRepository
                .getInstance()
                .searchUsers(buildSearchParams(), page, searchPageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // Binding to DESTROY drops any response that arrives after the activity is destroyed, so
        // the callbacks never touch its views.
        observable = observable.compose(this.<ListData<User>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {
                // RxJava ends a stream with either onCompleted or onError, never both, so each of
                // them stops the refresh indicator.
                stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                stopRefresh();
                // The load-more path passes true as the second argument here, while refresh passes
                // false.
                ResponseHandler.handleNetworkError(e, false);
            }

            @Override
            public void onNext(ListData<User> data) {
                handleListData(data);
            }

            public void handleListData(ListData<User> response) {
                // Items are replaced only when the response passes handleListResponse; otherwise
                // the earlier list and adapter stay on screen.
                if (ResponseHandler.handleListResponse(response, true)) {
                    items = response.getData();
                    refreshFooter();
                    // Each refresh builds a new adapter instead of updating the old one, so items
                    // must already be assigned when initList runs.
                    initList();
                }
            }
        });
    }

    /**
     * Builds a new adapter over the current items and sets it on the recycler. The greeting click
     * reads the adapter field, so that field always points at the adapter on screen.
     */
    public void initList() {
        /**
         * bind adapter
         */
        adapter = AdapterLess.$recycler(this, items, R.layout.fragment_search_result_list_item, new AdapterLess.RecyclerCallBack<User>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder viewHolder, final User user) {
                View container = viewHolder.$view(R.id.container);
                ImageView avatar = viewHolder.$view(R.id.avatar);
                ImageView video = viewHolder.$view(R.id.video);
                TextView name = viewHolder.$view(R.id.name);
                TextView addr = viewHolder.$view(R.id.addr);
                TextView distance = viewHolder.$view(R.id.distance);
                TextView age = viewHolder.$view(R.id.age);
                ImageView helloIcon = viewHolder.$view(R.id.hello);
                TextView helloText = viewHolder.$view(R.id.hello_text);

                ImageLoader.loadAvatar(SearchResultActivity.this, avatar, user.getAvatar(), user.getGender());
                name.setText(user.getNickname());
                addr.setText(BizUtils.normalizeLocation(user.getLast_position()));
                // TextUtils.isEmpty treats null and "" alike, so the video icon shows only when
                // the user has a non-empty video value.
                video.setVisibility(!TextUtils.isEmpty(user.getVideo()) ? View.VISIBLE : View.GONE);
                distance.setText(BizUtils.formatDistance(user.getDistance()));
                // The birthday is in seconds and getYearDifference is given milliseconds. The long
                // literal keeps large values exact: 700000000 becomes 700000000000.
                age.setText(BizUtils.getYearDifference(user.getBirthday() * 1000L) + "岁");

                // The greeting state is decided at bind time. Rows are recycled, so the sent
                // branch clears the listener a previous user's binding may have left on this view.
                if (RecordLimiter.hasRecentHello(user.getUid())) {
                    helloIcon.setImageResource(R.drawable.say_hello_selected_icon);
                    helloText.setText(getString(R.string.city_say_hellow_sucess));
                    helloIcon.setOnClickListener(null);
                }
                else {
                    helloIcon.setImageResource(R.drawable.say_hello_normal_icon);
                    helloText.setText(getString(R.string.city_say_hellow));
                    helloIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checked again on click so that a second tap before the row is
                            // rebound cannot send a second greeting.
                            if (!RecordLimiter.hasRecentHello(user.getUid())) {
                                ChatHelper.sendGreeting(user.getUid(), user.getAvatar(), user.getNickname());
                                RecordLimiter.saveHello(user.getUid());
                                showToast(getString(R.string.city_say_hellow_sucess));
                                // Rebinding every row sends this one through the hasRecentHello
                                // branch, which switches it to the selected icon and removes its
                                // listener.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                // The user is stored as a tag and read back on click, so a recycled view always
                // opens the user it was last bound to.
                container.setTag(R.id.tag_for_home_item, user);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User usr = (User) view.getTag(R.id.tag_for_home_item);
                        openProfile(usr);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request so that it asks for the next page. onError lowers it
        // again, so a page of 2 becomes 3 and goes back to 2 on failure, and a retry fetches the
        // same page.
        loadingMore = true;
        page++;
        Observable observable = UserRepository.getInstance()
                .searchUsers(buildSearchParams(), page, searchPageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<User>>bindUntilEvent(ActivityEvent.DESTROY));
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
                page--;
                ResponseHandler.handleNetworkError(e, true);
            }

            @Override
            public void onNext(ListData<User> data) {
                handleListData(data);
            }

            public void handleListData(ListData<User> response) {
                // appendData in the base class adds this page to the list already shown.
                SearchResultActivity.this.appendData(response);
            }
        });
    }


    /**
     * order, video_auth and gender are always sent. city, age, height, income and education are
     * sent only when they are non-empty. For example, a Search with an empty city and age "20-30"
     * gives the keys order, video_auth, age and gender.
     */
    private ArrayMap<String, Object> buildSearchParams() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("order", search.getOrder());
        params.put("video_auth", search.getVideo_auth());
        if (!TextUtils.isEmpty(search.getCity())) {
            params.put("city", search.getCity());
        }
        if (!TextUtils.isEmpty(search.getAge())) {
            params.put("age", search.getAge());
        }
        params.put("gender", search.getGender());
        if (!TextUtils.isEmpty(search.getHeight())) {
            params.put("height", search.getHeight());
        }
        if (!TextUtils.isEmpty(search.getIncome())) {
            params.put("income", search.getIncome());
        }
        if (!TextUtils.isEmpty(search.getEducation())) {
            params.put("education", search.getEducation());
        }
        return params;
    }

    /**
     * 打开用户页
     */
    private void openProfile(User user) {
        // The profile screen receives the user as a Serializable under key_user.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_user", user);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected String getEmptyText() {
        // This text is shown when the search returns no users.
        return getString(R.string.search_no_result);
    }
}
