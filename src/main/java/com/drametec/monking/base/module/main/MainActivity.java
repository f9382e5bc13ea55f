/*
 * Runs the app's four-tab main screen and starts the background work for a logged-in user. That
 * work loads the user and account, logs into the messaging client, registers a push token, takes
 * one location fix and uploads it, checks for an app update and rotates a recommended-user card.
 * Tabs are radio buttons, and checking one swaps which of four fragments is shown in a shared
 * container. Remote calls run on new threads, return on the main thread and are bound to the
 * activity lifecycle; their results go into UserSession and are announced on RxBus. Bus events
 * call back into these same methods, and two handlers hold delayed work that onDestroy clears.
 */
package com.drametec.monking.base.module.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.huawei.android.pushagent.api.PushManager;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.UpdateLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.HuaweiTokenEvent;
import com.drametec.monking.base.event.LogoutEvent;
import com.drametec.monking.base.event.MessageLoginError;
import com.drametec.monking.base.event.MessageOtherDevice;
import com.drametec.monking.base.event.MessageSendEvent;
import com.drametec.monking.base.event.ChatMessageEvent;
import com.drametec.monking.base.event.MessageUnreadCountEvent;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.event.account.AccountUpdateResultEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.event.user.UserUpdateEvent;
import com.drametec.monking.base.event.user.UserUpdateResultEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.HXLoginCallBack;
import com.drametec.monking.base.im.LogoutCallBack;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.a.AccountInfo;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.Update;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.module.user.UserAddPhotoActivity;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.media.AppCleaner;
import com.drametec.monking.base.media.HuaweiChecker;
import com.drametec.monking.base.view.BadgeView;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * currentFragment always holds the fragment that switchFragment last showed, and in both
     * branches of initFragments it starts as homeFragment. The tags "home", "message", "discover"
     * and "me" are how the fragment manager finds these fragments again after the activity is
     * recreated.
     */
    protected Fragment homeFragment, messageFragment, discoverFragment, meFragment, currentFragment;

    protected FragmentManager fragmentManager;

    protected RelativeLayout mainLayout;

    /**
     * Collects every bus subscription made in subscribeEvents, so that a single unsubscribe call
     * in onDestroy drops them all together.
     */
    private CompositeSubscription subscriptions;

    private TextView pushContentText;
    private RadioButton homeTab;
    private RadioButton messageTab;
    private RadioButton discoverTab;
    private RadioButton meTab;
    private BadgeView messageBadge;
    private View recommendView;
    private View recommendWrapper;
    private ImageView recommendAvatar;
    private Button answerOneButton;
    private Button answerTwoButton;
    /**
     * Holds the recommended users from the last successful loadRecommendUsers response;
     * recommendIndex points into this list.
     */
    private List<User> users;
    /**
     * Card texts taken from the session dictionary's call list. The card shows the entry at a
     * rotating index that UserSession stores, with separate indexes for male and female users.
     */
    private String[] callNames;
    /**
     * The user on the card shown most recently, read by the avatar and second-button click
     * handlers. It is not cleared when the card is hidden.
     */
    private User recommendUser;

    /**
     * Runs the 10-second message timeout checks that markMessageSent posts. It is created near the
     * end of onCreate.
     */
    private Handler messageHandler;
    /**
     * Runs the delayed stop of the location client. scheduleLocationStop is only reached from the
     * runnable posted 300 ms after initViews, and by then onCreate has created this handler.
     */
    private Handler locationHandler;
    private LocationClient locationClient;
    /**
     * The same listener instance is registered on each new location client and unregistered in
     * onDestroy.
     */
    private BDLocationListener locationListener = new LocationReceiver();
    /**
     * Set to true by the first accepted fix. After that the listener ignores every later callback,
     * so at most one location upload happens per activity instance.
     */
    private boolean located = false;
    /**
     * Counts fixes that were rejected. When it reaches 8, the next callback stops the client
     * without examining that fix.
     */
    private int locateAttempts = 0;

    /**
     * A one-way guard shared by the UserFinishEvent and MessageOtherDevice handlers. Nothing in
     * this class resets it, so it keeps showTokenExpired from being requested twice by the same
     * activity.
     */
    private boolean exitLogining = false;

    /**
     * Starts at -1 so that the first timer tick raises it to 0, the first list entry. Each tick
     * adds one, and the index never wraps back to the start.
     */
    private int recommendIndex = -1;

    /**
     * Set when showAddPhotoAfterRegister opens the photo screen, so that loadUserInfo does not
     * open that screen a second time in the same launch.
     */
    private boolean addPhotoShown = false;

    /**
     * Stays true until the user checks any tab. onResume only retries the IM login after this flag
     * turns false.
     */
    protected boolean notInitialTab = true;

    /**
     * Order matters here. initViews sets fragmentManager before initFragments uses it.
     * DatabaseHolder.initialize runs before refreshUnreadBadge queries the database. bindViews must
     * come before setupRecommendClicks attaches listeners. subscriptions must exist before
     * subscribeEvents adds to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupViews();
        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);
        subscriptions = new CompositeSubscription();
        DatabaseHolder.initialize(this);
        initViews();
        initFragments(savedInstanceState);
        bindTabListeners();
        bindViews();
        setupRecommendClicks();
        // Starts the rotation of the recommended-user card, but only when the response carries
        // both users and call texts.
        loadRecommendUsers();
        refreshUnreadBadge();
        // The addPhotoShown flag is set synchronously here. It is therefore already in place when
        // the asynchronous user response from loadUserInfo checks it.
        showAddPhotoAfterRegister();

        // subscribe events
        subscribeEvents();

        // initialize location handler
        locationHandler = new Handler();

        // load user info from remote
        loadUserInfo();

        // refresh account info.
        refreshAccount();

        // register push info
        registerPush();

        // create message handler
        messageHandler = new Handler();

        // Logs only whether a token is present, never the token itself.
        LogLess.$d("token:" + (UserSession.getToken() != null ? "<hidden>" : "null"));

    }

    /**
     * Radio buttons report both checking and unchecking, so onCheckedChanged acts only when
     * isChecked is true.
     */
    private void bindTabListeners() {
        homeTab.setOnCheckedChangeListener(this);
        messageTab.setOnCheckedChangeListener(this);
        discoverTab.setOnCheckedChangeListener(this);
        meTab.setOnCheckedChangeListener(this);
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        mainLayout = ViewLess.$(this, R.id.rl_main_layout);
        recommendWrapper = ViewLess.$(this, R.id.view_main_recommend_wrapper);
        recommendView = ViewLess.$(this, R.id.view_main_recommend);
        homeTab = ViewLess.$(this, R.id.tab_home_btn);
        messageTab = ViewLess.$(this, R.id.tab_conversation_btn);
        discoverTab = ViewLess.$(this, R.id.tab_discover_btn);
        meTab = ViewLess.$(this, R.id.tab_me_btn);
        // The badge is attached to the conversation tab's badge container button. Position 6 is
        // passed to BadgeView unchanged.
        Button button = ViewLess.$(this, R.id.tab_conversation_badgeview_container);
        messageBadge = new BadgeView(this, button);
        messageBadge.setBackgroundResource(R.drawable.view_badge_main);
        messageBadge.setBadgePosition(6);
        // Posting with a 300 ms delay makes both permission checks run after onCreate returns.
        // Storage is checked first and may lead to the update check; location is checked next.
        // Each request completes on its own.
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkStoragePermission();
                checkLocationPermission();
            }
        }, 300);

    }

    /**
     * Called with the saved state, or with null on a fresh start. The restore path always makes
     * home the current fragment, whichever tab was showing before recreation.
     */
    protected void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Looks up each fragment by its tag. Any fragment that is not found is created new
            // below; it is not added here, so switchFragment adds it on first use because isAdded
            // is false.
            currentFragment = homeFragment = fragmentManager.findFragmentByTag("home");
            messageFragment = fragmentManager.findFragmentByTag("message");
            discoverFragment = fragmentManager.findFragmentByTag("discover");
            meFragment = fragmentManager.findFragmentByTag("me");

            if (currentFragment == null) {
                currentFragment = homeFragment = new HomeFragment();
            }
            if (messageFragment == null) {
                messageFragment = new ConversationFragment();
            }
            if (discoverFragment == null) {
                discoverFragment = new DiscoverFragment();
            }
            if (meFragment == null) {
                meFragment = new MeFragment();
            }

            // Hides the other three fragments and shows home in a single transaction.
            fragmentManager.beginTransaction()
                    .hide(messageFragment)
                    .hide(discoverFragment)
                    .hide(meFragment)
                    .show(currentFragment)
                    .commit();

        } else {
            currentFragment = homeFragment = new HomeFragment();
            messageFragment = new ConversationFragment();
            discoverFragment = new DiscoverFragment();
            meFragment = new MeFragment();

            // Only home is added on a fresh start. The other three fragments are added lazily by
            // switchFragment the first time their tab is selected.
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fragments, homeFragment,
                            "home")
                    .commit();
        }

    }

    /**
     * Does nothing when the requested fragment is already current. Visiting a fragment again only
     * toggles its visibility, so its view and state are kept across tab changes.
     */
    public void switchFragment(Fragment fragment, String tag) {
        if (fragment != currentFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Flushes earlier commits, such as the initial add of home in onCreate, so that
            // isAdded gives an up-to-date answer and the same fragment is not added twice.
            fragmentManager.executePendingTransactions();

            if (!fragment.isAdded()) {
                transaction
                        .hide(currentFragment)
                        .add(R.id.fragments, fragment, tag)
                        .show(fragment).commit();
            } else {
                transaction.hide(currentFragment).show(fragment)
                        .commit();
            }

            // currentFragment is updated right after commit, before the transaction runs, because
            // the next switch only needs to know which fragment to hide.
            currentFragment = fragment;
        }

    }

    /**
     * The home and discover tabs show the recommend wrapper, while the message and me tabs hide
     * it. The first checked tab clears notInitialTab for good.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.tab_home_btn) {
                switchFragment(homeFragment, "home");
                setRecommendVisible(true);
            } else if (id == R.id.tab_conversation_btn) {
                switchFragment(messageFragment, "message");
                setRecommendVisible(false);
            } else if (id == R.id.tab_discover_btn) {
                switchFragment(discoverFragment, "discover");
                setRecommendVisible(true);
            } else if (id == R.id.tab_me_btn) {
                switchFragment(meFragment, "me");
                setRecommendVisible(false);
            }
            notInitialTab = false;
        }
    }

    /**
     * Asks for coarse location if it is not yet granted. Location updates start, and their stop is
     * scheduled, whether the user grants or denies; a denial only adds a toast first. Request
     * errors are only printed.
     */
    private void checkLocationPermission() {
        boolean isPermissionsGranted = RxPermissions.getInstance(this.getApplicationContext()).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        LogLess.$d("=====isPermissionsGranted.Location:" + isPermissionsGranted);
        if (!isPermissionsGranted) {
            RxPermissions.getInstance(MainActivity.this.getApplicationContext()).request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})
                    .subscribe(new Action1<Boolean>() {
                                   @Override
                                   public void call(Boolean aBoolean) {
                                       if (!aBoolean) {
                                           Toast.makeText(getApplicationContext(), "您的权限被拒绝，无法定位，附近功能将会无法使用。", Toast.LENGTH_SHORT).show();
                                       }
                                       startLocationUpdate();

                                       scheduleLocationStop();
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       throwable.printStackTrace();
                                   }
                               }
                    );
        } else {
            startLocationUpdate();

            scheduleLocationStop();
        }
    }

    /**
     * Does nothing while the session has no user. The fix is sent as a partial user update, and
     * its result is checked quietly; errors are only logged.
     */
    private void uploadLocation(BDLocation bdLocation) {
        if (UserSession.getUser() != null) {
            // For example, a province P with city C gives "P.C". When the province and the city
            // are the same, say both X with district D, the address becomes "X.D" so the name is
            // not repeated.
            String address = bdLocation.getProvince() + "."
                    + bdLocation.getCity();
            if (bdLocation.getProvince().equals(bdLocation.getCity())) {
                address = bdLocation.getCity() + "."
                        + bdLocation.getDistrict();
            }
            android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
            params.put("last_lat", bdLocation.getLatitude());
            params.put("last_lng", bdLocation.getLongitude());
            params.put("last_position", address);
            // last_lat, last_lng and last_position are overwritten on every upload. The address
            // field is filled only when the user has no address yet.
            if (UserSession.getUser() != null && TextUtils.isEmpty(UserSession.getUser().getAddress())) {
                params.put("address", address);
            }
            UserRepository.getInstance().patchUser(UserSession.getUserId(), params)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(MainActivity.this.bindToLifecycle())
                    .subscribe(new Observer<Data<User>>() {
                        @Override
                        public void onNext(Data<User> data) {
                            if (ResponseHandler.handleDataResponse(data, false)) {
                                LogLess.$d("更新定位信息成功");
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogLess.$d("location error:" + e.getMessage());
                        }
                    });
        }
    }

    /**
     * Adds up unread counts over conversations whose unread value is above 0. For example, counts
     * of 40, 50 and 20 total 110 and show as "99+", a total of 5 shows as "5", and a total of 0
     * hides the badge. When the database is not available, the method does nothing at all, and the
     * ChannelInfo update is skipped too.
     */
    private void refreshUnreadBadge() {
        if (DatabaseHolder.getLiteOrm() != null) {
            QueryBuilder query = new QueryBuilder<ChatConversation>(ChatConversation.class);
            query.whereGreaterThan("unread", 0);
            List<ChatConversation> conversationList = DatabaseHolder.getLiteOrm().query(query);
            long unreadCount = 0;
            for (ChatConversation conversation : conversationList) {
                unreadCount += conversation.getUnread();
            }
            if (unreadCount > 0) {
                if (unreadCount > 99) {
                    messageBadge.setText("99+");
                } else {
                    messageBadge.setText("" + unreadCount);
                }
                // Calls show only when the badge is not already visible. A badge that is already
                // showing just gets its new text.
                if (!messageBadge.isShown()) {
                    messageBadge.show(true);
                }
            } else {
                messageBadge.hide();
            }
            messageBadge.invalidate();

            ChannelInfo.update(getApplicationContext());
        }
    }

    /**
     * Runs only while the Once tag is still marked as to-do, and marks it done so later launches
     * skip this. It also queues a second Once tag that this class never reads, opens the add-photo
     * screen and refreshes the badge 200 ms later.
     */
    private void showAddPhotoAfterRegister() {
        if (Once.needToDo("show_skill_after_regist")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshUnreadBadge();
                }
            }, 200);
            Once.markDone("show_skill_after_regist");
            Once.toDo("show_activity_after_regist");
            startActivity(new Intent(this, UserAddPhotoActivity.class));
            addPhotoShown = true;
        }
    }

    /**
     * Each call creates a fresh client and registers the shared listener on it. The client asks
     * for high-accuracy fixes in gcj02 coordinates every 5000 ms, with addresses, so that
     * province, city and district are filled in for uploadLocation.
     */
    private void startLocationUpdate() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        final LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);

        // Setting the options and starting the client are done on a new background thread, not on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                locationClient.setLocOption(option);
                locationClient.start();
            }
        }).start();
    }

    /**
     * Caps the fix window: 10 seconds after start, the client is stopped if it is still running,
     * whether or not an accepted fix has arrived.
     */
    private void scheduleLocationStop() {
        locationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationClient != null && locationClient.isStarted()) {
                    locationClient.stop();
                }
            }
        }, 10 * 1000);
    }

    /**
     * Reuses the stored AccountInfo only when the SDK's current user equals the session user id.
     * Otherwise it builds new credentials from the user id and getHx_sign and saves them, which
     * requires UserSession.getUser() to be non-null. An empty password shows the error toast
     * instead of trying to log in.
     */
    private void loginIm() {
        String imUserIdForSDK = AppMessageClientHolder.getClient().getCurrentUser();
        AccountInfo accountInfo;
        if (UserSession.getImUser() != null &&
                imUserIdForSDK.equals("" + UserSession.getUserId())) {
            accountInfo = UserSession.getImUser();
        } else {
            accountInfo = new AccountInfo();
            accountInfo.setUsername("" + UserSession.getUserId());
            accountInfo.setPassword(UserSession.getUser().getHx_sign());
            UserSession.setImUser(accountInfo);
        }

        LogLess.$e("================imUserName:" + accountInfo.getUsername());
        LogLess.$e("================imUserIdForSDK:" + AppMessageClientHolder.getClient().getCurrentUser());

        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getPassword())) {
            // When the SDK holds a different user, that user is logged out first. If the remote
            // logout fails, a local logout is tried, and login follows either successful logout. A
            // toast appears only when both logouts fail.
            if (!imUserIdForSDK.equals("" + UserSession.getUserId())) {
                final AccountInfo finalAccountInfo = accountInfo;
                AppMessageClientHolder.getClient().logout(new LogoutCallBack() {
                    @Override
                    public void onSuccess() {
                        loginHuanxin(finalAccountInfo.getUsername(), finalAccountInfo.getPassword());
                    }

                    @Override
                    public void onError(String reason) {
                        LogLess.$d("reason:" + reason);
                        AppMessageClientHolder.getClient().logoutForLocal(new LogoutCallBack() {
                            @Override
                            public void onSuccess() {
                                loginHuanxin(finalAccountInfo.getUsername(), finalAccountInfo.getPassword());
                            }

                            @Override
                            public void onError(String reason) {
                                LogLess.$d("local reason:" + reason);
                                CustomToast.show(MainActivity.this, getString(R.string.login_im_error_tips));
                            }
                        });
                    }
                });
            } else {
                loginHuanxin(accountInfo.getUsername(), accountInfo.getPassword());
            }
        } else {
            CustomToast.show(this, getString(R.string.login_im_error_tips));
        }

    }

    /**
     * After the first tab is checked, every resume without an IM login posts MessageLoginError.
     * This activity's own subscription turns that event into loginIm, which gives one retry per
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!notInitialTab &&
                !AppMessageClientHolder.getClient().isImLoginSuccess()) {
            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new MessageLoginError());
        }
    }

    /**
     * On success it registers the message client, which must happen after the login completes. A
     * failure is only logged, and the next retry comes from onResume.
     */
    private void loginHuanxin(final String username, final String password) {
        AppMessageClientHolder.getClient().loginForHX(username, password, new HXLoginCallBack() {
            @Override
            public void onSuccess() {
                LogLess.$d(username + ", 登陆成功:" + AppMessageClientHolder.getClient().getCurrentUser());
                AppMessageClientHolder.getClient().registMessageClient();
            }

            @Override
            public void onError(int code, String s) {
                LogLess.$d("登陆失败：" + code + ", s:" + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Each subscription goes into the shared CompositeSubscription. The handlers route bus events
     * to this activity's methods: finishing, badge refresh, account or user reload, message
     * timeout tracking, Huawei token upload, IM re-login, and the expiry dialog.
     */
    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(LogoutEvent.class,
                new Action1<LogoutEvent>() {
                    @Override
                    public void call(LogoutEvent logoutEvent) {
                        finish();
                    }
                }));
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(MessageUnreadCountEvent.class,
                new Action1<MessageUnreadCountEvent>() {
                    @Override
                    public void call(MessageUnreadCountEvent messageUnreadCountEvent) {
                        refreshUnreadBadge();
                    }
                }));
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(AccountUpdateEvent.class, new Action1<AccountUpdateEvent>() {
            @Override
            public void call(AccountUpdateEvent event) {
                refreshAccount();
            }
        }));
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserUpdateEvent.class, new Action1<UserUpdateEvent>() {
            @Override
            public void call(UserUpdateEvent event) {
                refreshUser();
            }
        }));
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(MessageSendEvent.class, new Action1<MessageSendEvent>() {
            @Override
            public void call(MessageSendEvent messageSentEvent) {
                markMessageSent(messageSentEvent.getMessage());
            }
        }));
        // The token is uploaded with brand "hw", and only when the device passes the Huawei check;
        // on any other device the event is ignored.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(HuaweiTokenEvent.class, new Action1<HuaweiTokenEvent>() {
            @Override
            public void call(HuaweiTokenEvent hwTokenReceivedEvent) {
                if (HuaweiChecker.isHuawei(getApplicationContext())) {
                    String token = hwTokenReceivedEvent.getToken();
                    uploadPushToken("hw", token);
                }
            }
        }));
        // The first of these events sets the guard and asks for the expiry dialog, unless the
        // activity is already finishing. Every later event only logs.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent event) {
                LogLess.$d("============isExitLogining:" + exitLogining);
                if (!exitLogining) {
                    exitLogining = true;
                    if (!isFinishing()) {
                        showTokenExpired();
                    }
                }
            }
        }));
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(MessageLoginError.class, new Action1<MessageLoginError>() {
            @Override
            public void call(MessageLoginError event) {
                LogLess.$d("============ MessageloginError");
                loginIm();
            }
        }));
        // This shares the exitLogining guard with UserFinishEvent, so the expiry dialog is shown
        // at most once.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(MessageOtherDevice.class, new Action1<MessageOtherDevice>() {
            @Override
            public void call(MessageOtherDevice event) {
                if (!exitLogining) {
                    exitLogining = true;
                    if (!isFinishing()) {
                        showTokenExpired();
                    }
                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // All event subscriptions are dropped at once, the location listener is unregistered and
        // the client stopped, and pending handler work is discarded. This stops the delayed location
        // stop and the message timeout checks from running after destroy.
        AppCleaner.clean(getApplication());
        super.onDestroy();
        subscriptions.unsubscribe();
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * On success it stores the user, logs into IM and posts UserUpdateResultEvent. It then opens
     * the add-photo screen for a female user whose avatar is null or empty, unless
     * showAddPhotoAfterRegister has already opened it. Network errors go to handleNetworkError.
     */
    private void loadUserInfo() {
        UserRepository.getInstance().getUserById(UserSession.getUserId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Observer<Data<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, false);
                    }

                    @Override
                    public void onNext(Data<User> data) {
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            UserSession.setUser(data.getData());

                            loginIm();

                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserUpdateResultEvent());

                            if (!addPhotoShown
                                    && data.getData().getGender() == Constant.GENDER_FEMALE
                                    && (data.getData().getAvatar() == null
                                    || data.getData().getAvatar().isEmpty())) {
                                startActivity(new Intent(MainActivity.this, UserAddPhotoActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Runs in response to UserUpdateEvent. It does the same store, IM login and result event as
     * loadUserInfo, but never prompts for a photo.
     */
    private void refreshUser() {
        UserRepository.getInstance().getUserById(UserSession.getUserId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Observer<Data<User>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, false);
                    }

                    @Override
                    public void onNext(Data<User> data) {
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            UserSession.setUser(data.getData());

                            loginIm();

                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserUpdateResultEvent());
                        }
                    }
                });
    }

    /**
     * Runs once in onCreate and again on each AccountUpdateEvent. It stores the account in
     * UserSession and announces AccountUpdateResultEvent for other screens.
     */
    private void refreshAccount() {
        UserRepository.getInstance()
                .getAccount()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Observer<Data<Account>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, false);
                    }

                    @Override
                    public void onNext(Data<Account> data) {
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            UserSession.setAccountInfo(data.getData());

                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateResultEvent());
                        }
                    }
                });
    }

    /**
     * Reached from checkStoragePermission only when storage access is granted.
     */
    public void checkUpdate() {
        SystemRepository.getInstance()
                .checkUpdate()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Observer<Data<Update>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Data<Update> data) {
                        final Update update = data.getData();
                        // The dialog appears only when an update object exists and $hasUpdate accepts its
                        // version code. Network errors are silently ignored.
                        if (update != null && UpdateLess.$hasUpdate(update.getVercode())) {
                            final CommonDialog dialog = new CommonDialog(MainActivity.this);
                            dialog.setTitle(getString(R.string.version_newversion) + update.getVername());
                            dialog.setContent(update.getLog());
                            dialog.setCancelText(getString(R.string.common_cancel));
                            dialog.setConfirmText(getString(R.string.common_update));
                            // Confirming starts the download of app_url and closes the dialog.
                            // What cancelling does is left to CommonDialog.
                            dialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UpdateLess.$download(MainActivity.this,
                                            update.getApp_url());
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }

                    }
                });
    }

    /**
     * The update check runs only when storage access is granted, whether it was granted before or
     * is granted now. A denial shows a toast, and no update check happens during that launch.
     */
    private void checkStoragePermission() {
        final boolean isPermissionsGranted = RxPermissions.getInstance(this.getApplicationContext()).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isPermissionsGranted) {
            RxPermissions.getInstance(MainActivity.this.getApplicationContext()).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .subscribe(new Action1<Boolean>() {
                                   @Override
                                   public void call(Boolean aBoolean) {
                                       if (!aBoolean) {
                                           Toast.makeText(getApplicationContext(), "您的权限被拒绝，无法使用存储空间，可能会影响部分功能的使用。", Toast.LENGTH_SHORT).show();
                                       } else {
                                           checkUpdate();
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       throwable.printStackTrace();
                                   }
                               }
                    );
        } else {
            checkUpdate();
        }
    }

    /**
     * Receives fixes from the location client. Null fixes are skipped, and every callback after
     * the first accepted fix is ignored.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null && !located) {
                // For example, if eight fixes are rejected and locateAttempts reaches 8, the ninth
                // callback stops the client and returns before reading that fix.
                if (locateAttempts >= 8) {
                    locationClient.stop();
                    return;
                }

                StringBuilder sb = new StringBuilder(256);
                sb.append(bdLocation.getTime());
                sb.append("\nerror code : ");
                sb.append(bdLocation.getLocType());
                sb.append("\ncity : ");
                sb.append(bdLocation.getCity());
                sb.append("\nlatitude : ");
                sb.append(bdLocation.getLatitude());
                sb.append("\nlontitude : ");
                sb.append(bdLocation.getLongitude());
                // Only location types 161 or 66 are accepted. An accepted fix stops the client,
                // sets located and is uploaded. Every other type counts as one more attempt.
                if (bdLocation.getLocType() == 161
                        || bdLocation.getLocType() == 66) {
                    locationClient.stop();

                    located = true;

                    uploadLocation(bdLocation);
                } else {
                    locateAttempts++;
                }
            }
        }
    }

    /**
     * Huawei devices request a token, which arrives later as a HuaweiTokenEvent that
     * subscribeEvents handles. Other devices read the MiPushClient registration id directly and
     * upload it with brand "mi".
     */
    private void registerPush() {
        if (UserSession.getUser() != null) {
            LogLess.$d("================================================ishuawei:" + HuaweiChecker.isHuawei(this));
            if (HuaweiChecker.isHuawei(this)) {
                PushManager.requestToken(this);
            } else {
                String miPushId = com.xiaomi.mipush.sdk.MiPushClient.getRegId(this);
                LogLess.$d("******************************miPushId:" + miPushId);
                uploadPushToken("mi", miPushId);
            }
        }
    }

    /**
     * Skips an empty token, and skips a token the stored push value already ends with. For
     * example, a stored "mi|abc" and a token "abc" send nothing, while a new token "xyz" sends
     * "mi|xyz". The result is only logged.
     */
    private void uploadPushToken(String brand, String token) {
        if (UserSession.getUser() != null) {
            if (!TextUtils.isEmpty(token)
                    && (UserSession.getUser().getPush() == null || !UserSession.getUser().getPush()
                    .endsWith(token))) {
                android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
                params.put("push", brand + "|" + token);
                UserRepository.getInstance().patchUser(UserSession.getUserId(), params)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.bindToLifecycle())
                        .subscribe(new Subscriber<Data<User>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogLess.$d("mipush error:" + e.getMessage());
                            }

                            @Override
                            public void onNext(Data<User> data) {
                                LogLess.$d("mipush result:" + data.getCode());
                            }
                        });
            }
        }
    }

    /**
     * Ten seconds after a send event, the message is reloaded from the database by its id. Posting
     * the updated message lets listeners redraw its state. If the database is unavailable at that
     * moment, the check is dropped.
     */
    private void markMessageSent(final ChatMessage chatMessage) {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DatabaseHolder.getLiteOrm() != null) {
                    ChatMessage message = DatabaseHolder.getLiteOrm().queryById(
                            chatMessage.get_id(), ChatMessage.class);
                    // a message still in state 0 after the timeout is marked as state 2
                    if (message != null
                            && message.getLocal_state() == 0) {
                        message.setLocal_state(2);
                        DatabaseHolder.getLiteOrm().save(message);
                        ChatMessageEvent event = new ChatMessageEvent();
                        event.setMessage(message);
                        com.zallavex.lesscode.rxbus.RxBus.getInstance().post(event);
                    }
                }
            }
        }, 10 * 1000);
    }

    /**
     * Must run before setupRecommendClicks, because the click setters use these views directly.
     */
    private void bindViews() {
        pushContentText = findViewById(R.id.tv_push_content);
        recommendAvatar = findViewById(R.id.iv_recommend_user_avatar);
        answerOneButton = findViewById(R.id.btn_push_anwser_one);
        answerTwoButton = findViewById(R.id.btn_push_anwser_two);
    }

    private void setupRecommendClicks() {
        setAvatarClick();
        setOneAnswerClick();
        setTwoAnswerClick();
    }

    /**
     * The card rotation is scheduled only when the response passes the list check and both users
     * and callNames are non-empty. Errors are ignored, in which case no card ever appears.
     */
    public void loadRecommendUsers() {
        Observable<ListData<User>> observable = UserRepository.getInstance()
                .getRecommendUsers()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<ListData<User>>bindToLifecycle());
        observable.subscribe(new Observer<ListData<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ListData<User> userListData) {
                if (ResponseHandler.handleListResponse(userListData, false)) {
                    users = ResponseHandler.extractListData(userListData);
                    callNames = UserSession.getDictionary().getCall();
                    LogLess.$d("--------------userlist:" + users.size());
                    if (users != null && callNames != null && callNames.length > 0 && users.size() > 0) {
                        scheduleRecommendRotation();
                    }
                }
            }
        });
    }

    /**
     * Uses a one-shot 60-second timer, not a repeating one, and it ends on destroy. The next tick
     * is scheduled only when the user dismisses the card through the avatar or either button. The
     * branch depends on the session user's gender.
     */
    private void scheduleRecommendRotation() {
        Observable.timer(60, TimeUnit.SECONDS)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        recommendIndex++;
                        if (UserSession.getUser().getGender() == Constant.GENDER_MALE) {
                            showNextMaleRecommend();
                        } else {
                            showNextFemaleRecommend();
                        }
                    }
                });
    }

    /**
     * Advances the stored male index through callNames in a cycle; with three texts, for example,
     * index 2 goes back to 0. With five users, the sixth tick sets recommendIndex to 5 and hides
     * the card. A hidden card has no clickable controls, so the rotation stops there.
     */
    private void showNextMaleRecommend() {
        if (UserSession.getPopJsonBoyIndex() < callNames.length - 1) {
            UserSession.setPopJsonBoyIndex(UserSession.getPopJsonBoyIndex() + 1);
        } else {
            UserSession.setPopJsonBoyIndex(0);
        }
        if (recommendIndex < users.size()) {
            recommendView.setVisibility(View.VISIBLE);
            showRecommend(callNames[UserSession.getPopJsonBoyIndex()],
                    "忽略", "打招呼", users.get(recommendIndex));
            recommendUser = users.get(recommendIndex);
        } else {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same as the male path, but with the separate female index, so each gender keeps its
     * own place in callNames.
     */
    private void showNextFemaleRecommend() {
        if (UserSession.getPopJsonGirlIndex() < callNames.length - 1) {
            UserSession.setPopJsonGirlIndex(UserSession.getPopJsonGirlIndex() + 1);
        } else {
            UserSession.setPopJsonGirlIndex(0);
        }
        if (recommendIndex < users.size()) {
            recommendView.setVisibility(View.VISIBLE);
            showRecommend(callNames[UserSession.getPopJsonGirlIndex()],
                    "忽略", "打招呼", users.get(recommendIndex));
            recommendUser = users.get(recommendIndex);
        } else {
            recommendView.setVisibility(View.GONE);
        }
    }

    /**
     * The text and button labels come from the caller. The user is used only to load an avatar,
     * with gender passed as the image loader's fallback hint.
     */
    private void showRecommend(String pushContent, String one, String two, final User user) {
        pushContentText.setText(pushContent);
        answerOneButton.setText(one);
        answerTwoButton.setText(two);
        ImageLoader.loadAvatar(this, recommendAvatar, user.getAvatar(), user.getGender());
    }

    /**
     * Hides the card and schedules the next tick. It then opens the profile of recommendUser,
     * passed as a Serializable under "key_user", when one is set.
     */
    private void setAvatarClick() {
        recommendAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendView.setVisibility(View.GONE);
                scheduleRecommendRotation();

                if (recommendUser != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_user", recommendUser);
                    Intent i = new Intent(MainActivity.this, ProfileActivity.class);
                    i.putExtras(bundle);
                    MainActivity.this.startActivity(i);
                }
            }
        });
    }

    /**
     * Only dismisses the card and schedules the next tick.
     */
    private void setOneAnswerClick() {
        answerOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendView.setVisibility(View.GONE);
                scheduleRecommendRotation();
            }
        });
    }

    /**
     * Dismisses the card, schedules the next tick and greets recommendUser when one is set.
     */
    private void setTwoAnswerClick() {
        answerTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendView.setVisibility(View.GONE);
                scheduleRecommendRotation();

                if (recommendUser != null) {
                    sendGreeting(recommendUser);
                }
            }
        });
    }

    /**
     * The default hello string is always replaced by a random entry from the dictionary's accost
     * list, and both gender branches read that same list. The list must be non-empty, because
     * Random.nextInt throws an IllegalArgumentException for 0.
     */
    public void sendGreeting(User user) {
        String content = getString(R.string.chat_message_hello);
        if (UserSession.getUser().getGender() == Constant.GENDER_MALE) {
            int length = UserSession.getDictionary().getAccost().length;
            content = UserSession.getDictionary().getAccost()[new Random().nextInt(length)];
        } else {
            int length = UserSession.getDictionary().getAccost().length;
            content = UserSession.getDictionary().getAccost()[new Random().nextInt(length)];
        }
        // The message is built from ChatHelper's template. It is addressed by user id, with the
        // recipient's name and avatar kept locally and media type 0, and then handed to the
        // message client.
        ChatMessage chatMessage = ChatHelper.createChatMessage();
        chatMessage.setContent(content);
        chatMessage.setTo_id("" + user.getUid());
        chatMessage.setLocal_to_name(user.getNickname());
        chatMessage.setLocal_to_avatar(user.getAvatar());
        chatMessage.setMedia_type(0);
        AppMessageClientHolder.getClient().sendMessage(chatMessage);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden wrapper takes no layout space.
     */
    private void setRecommendVisible(boolean visible) {
        recommendWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
