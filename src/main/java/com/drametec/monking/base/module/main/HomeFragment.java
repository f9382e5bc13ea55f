/*
 * Shows the home screen: a two-column grid of users, an advert banner header that appears once ads
 * arrive, and a scrolling radio-message strip, with pull-to-refresh and scroll-triggered paging.
 * The fragment is the view for HomePresenter. A pull-to-refresh, started by hand, from onResume or
 * from the retry button, asks the presenter for the first page. The presenter answers on the main
 * thread through showAdverts, showFirstPage, showUsers, updateFooterState and the marquee methods.
 * Paging state (noMore, loadingMore) lives in the presenter and is read back here by the scroll
 * listener; after the first page, users is the presenter's own list object.
 */
package com.drametec.monking.base.module.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.ViewLess;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.core.BaseRecyclerFragment;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Adver;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.model.VideoInfo;
import com.drametec.monking.base.module.common.WebviewActivity;
import com.drametec.monking.base.module.search.SearchConditionActivity;
import com.drametec.monking.base.module.setting.VideoPreviewActivity;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.EmptyView;
import com.drametec.monking.base.view.ErrorView;
import com.drametec.monking.base.view.FooterView;
import com.drametec.monking.base.view.MarqueeView;
import com.drametec.monking.base.view.dialog.AdvertPopup;
import com.makeramen.roundedimageview.RoundedImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import rx.subscriptions.CompositeSubscription;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

/**
 *
 * 用户搜索的界面：
 * 1、可进入搜索条件设置
 * 2、展示搜索列表
 *
 */

public class HomeFragment extends BaseRecyclerFragment implements HomeContract.View {

    /**
     * Its own pull-to-refresh is switched off below, so ptrFrame alone handles pulling down.
     */
    public XRecyclerView userGrid;
    /**
     * Starts as an empty local list so the size checks in onResume and showLoadFailed work before
     * any load; showFirstPage replaces it with the presenter's list.
     */
    public List<User> users = new ArrayList<>();
    /**
     * Stays null until a non-empty advert list arrives; once set, later advert responses are
     * ignored and showLoadFailed no longer shows the error view.
     */
    public ConvenientBanner bannerView;

    /**
     * Built as a GridLayoutManager; the scroll listener casts it to LinearLayoutManager, its
     * superclass, to find the last visible position.
     */
    private RecyclerView.LayoutManager gridLayoutManager;
    private com.zallavex.lesscode.core.other.DividerItemDecoration itemDecoration;
    /**
     * Rebuilt on every showFirstPage; showUsers and the hello click notify whichever adapter is
     * current.
     */
    private RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> userAdapter;
    private FooterView footerView;
    private CompositeSubscription subscriptions;
    private PtrClassicFrameLayout ptrFrame;
    private HomeContract.Presenter presenter;

    private LinearLayout marqueeLayout;
    private MarqueeView marqueeView;
    private RelativeLayout.LayoutParams marqueeShownParams;
    private RelativeLayout.LayoutParams marqueeHiddenParams;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists and keeps this fragment as its view for
        // all callbacks.
        setPresenter(new HomePresenter(this));
        subscriptions = new CompositeSubscription();

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = inflater.inflate(R.layout.fragment_main_home, container, false);
        setHeaderTitle(curView, R.string.main_tab_home_text, false);

        titleBar.setRightImage(R.drawable.home_menu_filter_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v){
                final Intent intent = new Intent(getContext(), SearchConditionActivity.class);
                startActivity(intent);
            }
        });

        ptrFrame = ViewLess.$(curView, R.id.ptr_classic_frame);
        marqueeLayout = ViewLess.$(curView, R.id.ll_marquee);
        userGrid = ViewLess.$(curView, R.id.recyclerview);
        marqueeView = ViewLess.$(curView, R.id.marquee_view);

        userGrid.setPullRefreshEnabled(false);

        // The divider is transparent, so it only adds space: 4 dp of height and no width.
        itemDecoration = new com.zallavex.lesscode.core.other.DividerItemDecoration(getActivity(), 2,
                new ColorDrawable(Color.TRANSPARENT));
        itemDecoration.setHeight(DisplayLess.$dp2px(4.0f));
        itemDecoration.setWidth(DisplayLess.$dp2px(0.0f));
        userGrid.addItemDecoration(itemDecoration);
        // Keeps a sideways swipe, such as one across the banner, from starting a pull-to-refresh.
        ptrFrame.disableWhenHorizontalMove(true);

        //初始化并设置FooterView
        footerView = new FooterView(this.getContext());
        userGrid.setFootView(footerView);

        // emptyView and errorView are fields inherited from the base fragment, filled here from
        // the layout.
        emptyView = ViewLess.$(curView,R.id.emptyView);
        errorView = ViewLess.$(curView,R.id.errorView);


        gridLayoutManager = new GridLayoutManager(getContext() ,2);
        userGrid.setLayoutManager(gridLayoutManager);
        // Lets the refresh header keep its last-update time keyed to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);

        // These two params are swapped onto userGrid as the marquee shows or hides. Being
        // RelativeLayout params, they assume userGrid sits inside a RelativeLayout.
        marqueeShownParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels for the screen density: −12 dp when the
        // marquee shows, −4 dp when it hides.
        marqueeShownParams.setMargins(0, DisplayLess.$dp2px(-12f), 0, 0); //-12

        marqueeHiddenParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        marqueeHiddenParams.setMargins(0, DisplayLess.$dp2px(-4f), 0, 0);  //-4

        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            // Order matters here. resetPaging resets the presenter to page 1 and clears its noMore
            // flag before the first page is requested.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.resetPaging();
                presenter.loadFirstPage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header ){
                // A refresh may start only when the grid cannot scroll further up, so pulling
                // mid-list scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, userGrid, header);
            }
        });


        // 错误界面的点击可以重试
        errorView.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both placeholder views are hidden before calling ptrFrame.autoRefresh(), the same
                // call onResume makes when the list is empty.
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                userGrid.setVisibility(View.VISIBLE);

                ptrFrame.autoRefresh();
            }
        });

        return curView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        userGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                int lastVisibleItem = ((LinearLayoutManager) gridLayoutManager).findLastVisibleItemPosition();
                int lastItemPosition = gridLayoutManager.getItemCount()-1;

                // In the presenter, hasNoMore() returns its noMore flag, which updateFooterState
                // sets. isLoadingMore() returns whether a page request is in flight. More is
                // requested only when neither is set, the scroll is downward, and lastVisibleItem
                // has reached lastItemPosition.
                if (!presenter.hasNoMore() && lastVisibleItem >= lastItemPosition &&
                            dy > 0  && !presenter.isLoadingMore()) {
                    presenter.loadMore();
                }
            }

        });

    // When the strip reaches its last message, the radios are fetched again, so the marquee keeps
    // cycling with fresh content.
    marqueeView.setOnReachLastListener(new MarqueeView.OnReachLastListener() {
        @Override
        public void onReachLast() {
            presenter.loadRadios();
        }
        });

        // loadRadios fetches the home radio messages for the marquee, not the user list. Users
        // arrive through pull-to-refresh.
        presenter.loadRadios();
    }

    @Override
    public void showFirstPage(){
        // From here on, users is the same list object the presenter holds, so showUsers appends
        // into the presenter's list too.
        users = presenter.getUsers();

        if (users == null || users.size() == 0) {
            footerView.clearText();
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // A first page shorter than pageSize, a base-fragment field, is treated as the end and
            // stops paging. A full page shows the loading footer for the next scroll. For example,
            // 5 users below pageSize reach updateFooterState, which only clears the footer because
            // 5 ≤ 6.
            if (users.size() < pageSize) {
                updateFooterState();
            } else if (footerView != null) {
                footerView.showLoading();
            }
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }

        // A new adapter is built on every first-page load and replaces the previous one on
        // userGrid.
        userAdapter = AdapterLess.$recycler(this.getContext(), users, new int[] {
                R.layout.fragment_main_home_grid_left_item,
                R.layout.fragment_main_home_grid_right_item
                },
                new AdapterLess.FullRecyclerCallBack<User>() {

                    @Override
                    public int getItemViewType(int position) {
                        // Even positions use the left-item layout and odd ones the right, in the
                        // array's order: position 3 gives 3 % 2 = 1, the right layout.
                        return position % 2 == 0 ? 0 : 1;
                    }
                    @Override
                    public void onBindViewHolder(int position, final AdapterLess.RecyclerViewHolder holder, User user) {
                        final ImageView avatarView = holder.$view(R.id.pic);
                        final ImageView helloView = holder.$view(R.id.hello);
                        final ImageView videoView = holder.$view(R.id.video);
                        final TextView jobOrHeightView = holder.$view(R.id.joborheight);
                        final TextView positionView = holder.$view(R.id.position);
                        final ImageView genderView = holder.$view(R.id.gender);
                        final TextView ageView = holder.$view(R.id.age);

                        // 头像的设置
                        ImageLoader.loadImageThumbPlaceholder(getContext(), avatarView, user.getAvatar());
                        // The user is stored as a tag and read back in the listener, so a click
                        // opens the user most recently bound to this recycled view.
                        avatarView.setTag(R.id.tag_for_home_item, user);
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                User user = (User) v.getTag(R.id.tag_for_home_item);
                                openProfile(user);
                            }
                        });

                        // 第一排职业或者身高的显示
                        String jobText = user.getJob();
                        String heightText = "";
                        // Height shows only when positive: 175 becomes "175cm", and 0 leaves an
                        // empty string. Male users show this height; others show the job text.
                        if (user.getHeight() > 0){
                            heightText = user.getHeight() + "cm";
                        }
                        jobOrHeightView.setText( user.getGender() == Constant.GENDER_MALE ? heightText : jobText);

                        // 视频图标的显示
                        if (!TextUtils.isEmpty(user.getVideo())) {
                            videoView.setVisibility(View.VISIBLE);
                        } else {
                            videoView.setVisibility(View.GONE);
                        }

                        // 打招呼的显示
                        if(RecordLimiter.hasRecentHello(user.getUid())) {
                            helloView.setImageResource(R.drawable.user_hello_icon_pressed);
                            helloView.setOnClickListener(null);
                        } else {
                            helloView.setImageResource(R.drawable.user_hello_icon_normal);
                            helloView.setOnClickListener(new com.zallavex.lesscode.core.other.ViewThrottleClickListener() {
                                @Override
                                public void throttleClick(View v) {
                                    // Checked again at click time because the state may have
                                    // changed since binding. After sending, notifyDataSetChanged
                                    // rebinds the row, which then takes the pressed-icon branch
                                    // above.
                                    if (! RecordLimiter.hasRecentHello(user.getUid()) ) {
                                        ChatHelper.sendGreeting(user.getUid(), user.getAvatar(), user.getNickname());
                                        RecordLimiter.saveHello(user.getUid());
                                        showToast(getString(R.string.city_say_hellow_sucess));
                                        userAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public long getThrottleTime() {
                                    // The throttle window in milliseconds handed to the throttling
                                    // listener.
                                    return 3000; //3s debounce
                                }
                            });
                        }

                        // 位置和性别图标的显示
                        positionView.setText(BizUtils.normalizeLocation(user.getLast_position()));
                        genderView.setImageResource(user.getGender() == Constant.GENDER_MALE ?
                                R.drawable.app_gender_male_icon :
                                R.drawable.app_gender_female_icon);
                        // Birthday is in seconds; the cast to long happens before multiplying, so
                        // a value near 9×10^8 times 1000 does not overflow int's 2^31 − 1.
                        ageView.setText(BizUtils.getYearDifference((long)user.getBirthday()*1000)+"岁");

                        // 视频预览
                        videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideo(user);
                            }
                        });
                    }
                }
        );
        // 将适配器设置到列表
        userGrid.setAdapter(userAdapter);
    }

    @Override
    public void showAdverts(ListData<Adver> adverts){
        // The banner is built only once per fragment instance, and ads from later refreshes are
        // not applied. A null or empty list leaves bannerView null, so the next refresh tries
        // again.
        if (null == bannerView) {
            List<Adver> adList = adverts.getData();
            if (adList!= null && adList.size() > 0) {
                // 需要展示的时候，新注册后展示app内的运营活动
                if (Once.needToDo("show_activity_after_regist")) {
                    userGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity is checked again because the fragment may have detached
                            // during the 300 ms delay.
                            if (getActivity() != null ) {
                                AdvertPopup popup = new AdvertPopup(getActivity(), adList.get(0).getLink_url());
                                popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                            }
                        }
                    }, 300);

                    Once.markDone("show_activity_after_regist");
                }

                // Inflated against ptrFrame only for layout params, with attachToRoot false, and
                // then added as the grid's header.
                bannerView = (ConvenientBanner) LayoutInflater.from(getActivity()).inflate(R.layout.home_banner_head, ptrFrame, false);
                userGrid.addHeaderView(bannerView);
                bannerView.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, adList).setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position indexes adList, the same list given to setPages.
                        Adver adver = adList.get(position);
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("webview_url", adver.getLink_url());
                        intent.putExtra("webview_title", adver.getName());
                        startActivity(intent);
                    }
                });

                // With two or more ads the banner loops and turns every 3000 ms with a
                // right-aligned indicator; a single ad stays still and does not loop.
                if (adList.size() > 1) {
                    bannerView.setCanLoop(true);

                    bannerView
                            .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                    bannerView.startTurning(3000L);
                } else {
                    bannerView.setCanLoop(false);
                    bannerView.stopTurning();
                }
            }
        }
    }

    /**
     * createView builds one rounded, centre-cropped image for each banner page, and UpdateUI loads
     * that advert's picture into it, so createView must run first.
     */
    public class BannerHolder implements com.bigkoo.convenientbanner.holder.Holder<Adver> {

        private RoundedImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new RoundedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Adver data) {
            ImageLoader.loadImageWithPlaceholder(context,imageView, data.getPic_url(), new int[]{R.drawable.app_image_loading});
        }
    }

    @Override
    public void showMarquee() {
        marqueeLayout.setVisibility(View.VISIBLE);
        userGrid.setLayoutParams(marqueeShownParams);
    }

    @Override
    public void hideMarquee() {
        //若无需要滚动的数据，则隐藏消息滚动框
        marqueeLayout.setVisibility(View.GONE);
        userGrid.setLayoutParams(marqueeHiddenParams);
    }

    @Override
    public void showRadioMessages(List<String> messages) {
        // Clears the strip before handing it the new list.
        marqueeView.hideAll();
        marqueeView.setMessages(messages);
    }


    @Override
    public void showUsers(List<User> appendedUsers) {
        // Appends only users not already present, as judged by User.equals, so an overlapping page
        // adds no duplicates. notifyDataSetChanged then rebinds every row, because the adapter is
        // not told which rows were added.
        for (User u : appendedUsers) {
            if (!users.contains(u)) {
                users.add(u);
            }
        }
        userAdapter.notifyDataSetChanged();
    }

    //跳转到具体的个人页面
    private void openProfile(User user) {
        Bundle bundle = new Bundle();
        // The whole User object goes to ProfileActivity as a Serializable extra under "key_user".
        bundle.putSerializable("key_user", user);
        Intent intent = new Intent(this.getContext(), ProfileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void stopRefreshing() {
        // Completes only a refresh that is actually running, since loadMore also calls this after
        // each page.
        if(ptrFrame.isRefreshing()){
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void showLoadFailed() {
        // The error view replaces the grid only when nothing has been shown yet, meaning no banner
        // and no users; otherwise the existing content stays on screen.
        if (null == bannerView && users.size() == 0) {
            userGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showList() {
        userGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public LifecycleProvider<FragmentEvent> getLifecycleProvider() {
        // Returns the fragment itself. The presenter binds its requests to this object's
        // lifecycle.
        return this;
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateFooterState() {
        // More than 6 users shows the no-more footer; 6 or fewer only clears it. Either way,
        // setNoMore(true) sets the presenter's noMore flag, blocking scroll paging until
        // resetPaging clears it.
        if(users.size() > 6) {
            footerView.showNoMoreData();
        } else {
            footerView.clearText();
        }
        presenter.setNoMore(true);
    }

    private void initData(){
    }

    //视频播放
    private void openVideo(User user) {
        // Builds a remote VideoInfo whose thumbnail URL is the video URL with a fixed query suffix
        // appended; video_edit is passed as false to the preview screen.
        VideoInfo info = new VideoInfo();
        info.setPath(user.getVideo());
        info.setThumbnail(user.getVideo() + "?vframe/jpg/offset/1/rotate/auto");
        info.setLocal(false);
        Intent intent = new Intent(getContext(), VideoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_info", info);
        bundle.putSerializable("video_edit", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();

        // With nothing loaded, this calls ptrFrame.autoRefresh() after 100 ms, the same call the
        // retry button makes.
        if (users.size() == 0){
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh();
                }
            },100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner's auto-turning, then unsubscribes the composite subscription created in
        // onCreate.
        if (null != bannerView) {
            bannerView.stopTurning();
        }

        subscriptions.unsubscribe();
    }

}
