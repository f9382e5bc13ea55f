/*
 * Shows the signed-in user's own page: avatar, video badge, nickname, id, VIP badge and gold
 * balance, all read from UserSession by refreshUserInfo. onCreateView finds the views, and
 * onActivityCreated then attaches the single click handler and loads data, so views exist before
 * anything touches them. Tapping the avatar opens an image picker; its result returns through
 * onActivityResult and goes on to the clip screen. Two background requests fetch the newest
 * visitor and liker and show a red dot when that uid differs from the one stored in UserSession.
 * Bus subscriptions made in onCreate redraw the header and are released in onDestroy.
 */
package com.drametec.monking.base.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.event.AvatarClipEvent;
import com.drametec.monking.base.event.account.AccountUpdateResultEvent;
import com.drametec.monking.base.event.user.UserUpdateResultEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.model.VideoInfo;
import com.drametec.monking.base.module.common.AvatarClipActivity;
import com.drametec.monking.base.module.common.WebviewActivity;
import com.drametec.monking.base.module.gift.GiftListActivity;
import com.drametec.monking.base.module.setting.SettingActivity;
import com.drametec.monking.base.module.setting.VideoPreviewActivity;
import com.drametec.monking.base.module.user.LikeActivity;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.module.user.VisitorListActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.ListData;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MeFragment extends BaseFragment implements View.OnClickListener, MainContracts.HomeViewContract {

    private MainContracts.HomePresenterContract presenter;

    /**
     * Whole profile header row; tapping it opens the profile screen with the session user.
     */
    private View meContainer;

    private ImageView avatarView;

    /**
     * Badge whose image shows whether a reviewed video exists; tapping it previews or records a
     * video.
     */
    private ImageView avatarVideoView;

    private ImageView vipIcon;

    private TextView usernameView;

    private TextView userIdView;

    private View visitContainer;

    /**
     * Dot shown by checkVisitorRedPoint when there is an unseen newest visitor; hidden when the
     * visitor list is opened.
     */
    private View visitRedPoint;

    private View likeContainer;

    private View likeRedPoint;

    private View accountContainer;

    private TextView accountValueView;

    private View pointContainer;

    private View giftContainer;

    private View shareContainer;

    private View settingContainer;

    /**
     * Holds the event-bus subscriptions; they live from onCreate to onDestroy, longer than the
     * fragment's view.
     */
    private CompositeSubscription subscriptions;

    /**
     * Uid of the newest visitor from the last response, stored as seen when the visitor list
     * opens; stays 0 until a response with at least one user arrives.
     */
    private long lastVisitorUid = 0l;

    /**
     * Same as lastVisitorUid, but for the newest user in the liked list.
     */
    private long lastLikeUid = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptions = new CompositeSubscription();

        // Subscribing here, not in onCreateView, keeps the subscriptions alive across view
        // recreation; onDestroy is their only release point.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_me, container, false);

        setupTitleBar(view);

        meContainer = ViewLess.$(view, R.id.me_container);
        avatarView = ViewLess.$(view, R.id.me_avatar);
        avatarVideoView = ViewLess.$(view, R.id.me_avatar_video);
        vipIcon = ViewLess.$(view, R.id.me_vip);
        usernameView = ViewLess.$(view, R.id.me_username);
        userIdView = ViewLess.$(view, R.id.me_userid);

        visitContainer = ViewLess.$(view, R.id.visit_container);
        visitRedPoint = ViewLess.$(view, R.id.visit_red_point);
        likeContainer = ViewLess.$(view, R.id.like_container);
        likeRedPoint = ViewLess.$(view, R.id.like_red_point);
        accountContainer = ViewLess.$(view, R.id.account_container);
        accountValueView = ViewLess.$(view, R.id.account_value);
        pointContainer = ViewLess.$(view, R.id.point_container);
        giftContainer = ViewLess.$(view, R.id.gift_container);
        shareContainer = ViewLess.$(view, R.id.share_container);
        settingContainer = ViewLess.$(view, R.id.setting_container);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        meContainer.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        avatarVideoView.setOnClickListener(this);
        visitContainer.setOnClickListener(this);
        likeContainer.setOnClickListener(this);
        accountContainer.setOnClickListener(this);
        pointContainer.setOnClickListener(this);
        giftContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        settingContainer.setOnClickListener(this);

        // Header fill and both red-dot checks run only after the click listeners are set and all
        // views are bound.
        refreshUserInfo();
        checkVisitorRedPoint();
        checkLikeRedPoint();
    }

    /**
     * Redraws the header from the UserSession snapshot; with a null user nothing is changed, so
     * earlier values stay.
     */
    private void refreshUserInfo() {
        User user = UserSession.getUser();
        if (user != null) {
            // While a new avatar is under review (AVATAR_STATE_ING), the pending last_avatar is
            // shown instead of the approved one.
            if (user.getAvatar_state() == Constant.AVATAR_STATE_ING) {
                ImageLoader.loadAvatar(getActivity(), avatarView, user.getLast_avatar(), user.getGender());
            } else {
                ImageLoader.loadAvatar(getActivity(), avatarView, user.getAvatar(), user.getGender());
            }

            // The "no" badge covers both no video at all and a video still under review; only a
            // non-empty video outside review gets the "ok" badge.
            if (TextUtils.isEmpty(user.getVideo()) || user.getVideo_state() == Constant.VIDEO_STATE_ING) {
                avatarVideoView.setImageResource(R.drawable.me_avatar_video_auth_no);
            } else {
                avatarVideoView.setImageResource(R.drawable.me_avatar_video_auth_ok);
            }

            usernameView.setText(user.getNickname());
            userIdView.setText("" + UserSession.getUserId());

            vipIcon.setVisibility(user.is_vip() ? View.VISIBLE : View.GONE);

            // Gold comes from the separate account info, which is why AccountUpdateResultEvent
            // also triggers this redraw.
            accountValueView.setText("" + UserSession.getAccountInfo().getGold());
        }
    }

    private void setupTitleBar(View view) {
        // 设置标题
        setHeader(view, getString(R.string.main_tab_me_text), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops ShareSDK for the hosting activity when this fragment is destroyed.
        ShareSDK.stopSDK(getActivity());

        // Ends all three bus subscriptions; a CompositeSubscription that has been unsubscribed
        // immediately unsubscribes anything added later.
        subscriptions.unsubscribe();
    }

    @Override
    public LifecycleProvider<FragmentEvent> getLifecycleProvider() {
        // The fragment is its own lifecycle provider, the same one the bindToLifecycle calls in
        // the red-dot requests use.
        return this;
    }

    @Override
    public void setPresenter(MainContracts.HomePresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing view identity, so every clickable view must be one of the fields
        // bound in onCreateView.
        if (view == meContainer) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_user", UserSession.getUser());
            Intent i = new Intent(getActivity(), ProfileActivity.class);
            i.putExtras(bundle);
            startActivity(i);
        } else if (view == avatarView) {
            // onActivityResult matches the same request code.
            new com.drametec.monking.third.multi_image_selector.MultiImageSelector(getContext()).single().start(this, Constant.REQUEST_CODE_AVATAR);
        } else if (view == avatarVideoView) {
            onVideoClick();
        } else if (view == visitContainer) {
            // Opening the list marks the current newest visitor as seen: for example, with
            // lastVisitorUid 57 the session stores 57, and the next check shows no dot until a
            // newer uid arrives. If no response has arrived yet, 0 is stored.
            startActivity(new Intent(getActivity(), VisitorListActivity.class));
            UserSession.setLastVisitUid(lastVisitorUid);
            visitRedPoint.setVisibility(View.GONE);
        } else if (view == likeContainer) {
            startActivity(new Intent(getActivity(), LikeActivity.class));
            UserSession.setLastLikeUid(lastLikeUid);
            likeRedPoint.setVisibility(View.GONE);
        } else if (view == accountContainer) {
            // Account balance is shown in a web pay page rather than a native screen.
            ActivityLauncher.startWebPayActivity(getContext(), AppUrls.getAccountUrl());
        } else if (view == pointContainer) {
            Intent i = new Intent(getActivity(), WebviewActivity.class);
            i.putExtra("webview_url", AppUrls.getPointUrl());
            startActivity(i);
        } else if (view == giftContainer) {
            startActivity(new Intent(getContext(), GiftListActivity.class));
        } else if (view == shareContainer) {
            Intent i = new Intent(getActivity(), WebviewActivity.class);
            i.putExtra("webview_url", AppUrls.getUserShareUrl());
            i.putExtra("webview_title", getString(R.string.me_app_share));
            startActivity(i);
        } else if (view == settingContainer) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    /**
     * Chooses which video to preview: the pending last_video while one is under review, otherwise
     * the approved video.
     */
    private void onVideoClick() {
        User user = UserSession.getUser();
        String video = user.getVideo_state() == Constant.VIDEO_STATE_ING ? user.getLast_video() : user.getVideo();
        if (!TextUtils.isEmpty(video)) {
            VideoInfo videoInfo = new VideoInfo();

            videoInfo.setPath(video);
            // The thumbnail URL is the remote video URL with a fixed query suffix appended;
            // setLocal(false) marks the path as remote.
            videoInfo.setThumbnail(video + "?vframe/jpg/offset/1/rotate/auto");
            videoInfo.setLocal(false);

            Intent i = new Intent(getContext(), VideoPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("video_info", videoInfo);
            // Lets the preview screen offer editing of the user's own video.
            bundle.putSerializable("video_edit", true);
            i.putExtras(bundle);
            startActivity(i);
        } else {
            // With no video, it opens an activity whose class name comes from a string resource,
            // resolved inside this app's package.
            Intent i = new Intent();
            i.setClassName(getContext().getPackageName(), getString(R.string.class_activity_video_bridge));
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_AVATAR with RESULT_OK is handled. The first selected path goes to
        // clipping; a null or empty selection shows a toast instead.
        if (requestCode == Constant.REQUEST_CODE_AVATAR) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the selected paths under "select_result"; with single() mode
                // only the first is used.
                ArrayList<String> selectResults = data.getStringArrayListExtra("select_result");
                if (selectResults != null && selectResults.size() > 0) {
                    openAvatarClip(selectResults.get(0));
                } else {
                    showToast(getString(R.string.chat_no_select_photo));
                }
            }
        }
    }

    /**
     * Hands the picked image path to AvatarClipActivity; the clipped result comes back through
     * AvatarClipEvent, not through an activity result.
     */
    private void openAvatarClip(String path) {
        Intent i = new Intent(getContext(), AvatarClipActivity.class);
        i.putExtra("key_source", path);
        startActivity(i);
    }

    /**
     * Fetches visitors with arguments 1 and 3, off the main thread, and delivers the result on the
     * main thread so views can be changed.
     */
    private void checkVisitorRedPoint() {
        Observable<ListData<User>> request = UserRepository.getInstance()
                .getVisitors(1, 3)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // Binds the request to the fragment lifecycle so the subscription ends with the fragment.
        request = request.compose(this.<ListData<User>>bindToLifecycle());
        request.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ListData<User> listData) {
                handleListData(listData);
            }

            public void handleListData(ListData<User> listData) {
                // Only the first user of a successful, non-empty list counts. For example, stored
                // uid 42 and newest uid 57 show the dot; equal uids leave it as it is, and the dot
                // is never hidden here.
                if (ResponseHandler.handleListResponse(listData, false)) {
                    List<User> userList = listData.getData();
                    if (userList != null && userList.size() > 0) {
                        long lastUid = UserSession.getLastVisitUid();
                        lastVisitorUid = userList.get(0).getUid();
                        if (lastUid != lastVisitorUid) {
                            visitRedPoint.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });
    }

    /**
     * Same red-dot logic as checkVisitorRedPoint, but for the liked-users list fetched with
     * arguments 0, 1 and 1, compared against the last-like uid in the session.
     */
    private void checkLikeRedPoint() {
        Observable<ListData<User>> request = UserRepository.getInstance()
                .getLikedUsers(0, 1, 1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        request = request.compose(this.<ListData<User>>bindToLifecycle());
        request.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ListData<User> listData) {
                handleListData(listData);
            }

            public void handleListData(ListData<User> listData) {
                if (ResponseHandler.handleListResponse(listData, false)) {
                    List<User> userList = listData.getData();
                    if (userList != null && userList.size() > 0) {
                        long lastUid = UserSession.getLastLikeUid();
                        lastLikeUid = userList.get(0).getUid();
                        if (lastUid != lastLikeUid) {
                            likeRedPoint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Three bus subscriptions. All of them redraw through refreshUserInfo.
     */
    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserUpdateResultEvent.class, new Action1<UserUpdateResultEvent>() {

            @Override
            public void call(UserUpdateResultEvent userUpdateResultEvent) {
                onUserUpdateResult(userUpdateResultEvent);
            }

            public void onUserUpdateResult(UserUpdateResultEvent userUpdateResultEvent) {
                refreshUserInfo();
            }
        }));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(AvatarClipEvent.class, new Action1<AvatarClipEvent>() {

            @Override
            public void call(AvatarClipEvent event) {
                onAvatarClipEvent(event);
            }

            public void onAvatarClipEvent(AvatarClipEvent event) {
                User user = event.getUser();
                User selfUser = UserSession.getUser();
                // Copies the three avatar fields into the session's user object in place, so
                // refreshUserInfo picks the pending avatar while the state is under review.
                selfUser.setLast_avatar(user.getLast_avatar());
                selfUser.setAvatar(user.getAvatar());
                selfUser.setAvatar_state(user.getAvatar_state());

                refreshUserInfo();
            }
        }));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(AccountUpdateResultEvent.class, new Action1<AccountUpdateResultEvent>() {

            @Override
            public void call(AccountUpdateResultEvent accountUpdateResultEvent) {
                onAccountUpdateResult(accountUpdateResultEvent);
            }

            public void onAccountUpdateResult(AccountUpdateResultEvent accountUpdateResultEvent) {
                refreshUserInfo();
            }
        }));
    }
}
