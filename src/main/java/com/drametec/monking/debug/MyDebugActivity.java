/*
 * Provides a debug screen that shows build, server and session values and offers entries that fire
 * real repository requests, by overriding the fillKeyValues and fillApiValues hooks of the
 * DebugActivity base class. Each request entry's callback hands its Observable to
 * subscribeRequest, which runs it on a new thread, delivers results on the main thread and marks
 * the entry as succeeded or failed. A single CompositeSubscription, created in onCreate, holds
 * both these requests and an RxBus subscription for MyDebugEvent, whose bodies are shown as log
 * text; onDestroy unsubscribes them all at once.
 */
package com.drametec.monking.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.debug.DebugActivity;
import com.zallavex.lesscode.debug.DebugApi;
import com.zallavex.lesscode.debug.DebugApiCallBack;
import com.zallavex.lesscode.debug.DebugKV;
import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.module.video.Contant;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.UserRepository;

import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyDebugActivity extends DebugActivity {

    /**
     * Owns every Rx subscription the screen starts: the MyDebugEvent bus listener and each
     * request. It stays null until onCreate runs, so subscribeRequest and subscribeEvents depend
     * on onCreate having set it first.
     */
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created before subscribeEvents, which adds to it straight away.
        subscriptions = new CompositeSubscription();
        subscribeEvents();
    }

    /**
     * Adds one label/value row per setting, in the order shown. Non-String values such as the
     * debug flags and version code become text by concatenating them with "".
     */
    @Override
    protected void fillKeyValues(List<DebugKV> keyInfos) {
        keyInfos.add(new DebugKV("market", ChannelInfo.getMarketName()));
        keyInfos.add(new DebugKV("flavor", AppBuildInfo.umengChannel));
        keyInfos.add(new DebugKV("build type", AppBuildInfo.channelName));
        keyInfos.add(new DebugKV("debug", AppBuildInfo.debugMode + ""));
        keyInfos.add(new DebugKV("debug tag log", LogLess.DEBUG_TAG_LOG + ""));
        keyInfos.add(new DebugKV("server", AppUrls.userWebHost));
        keyInfos.add(new DebugKV("server api", AppUrls.apiWebHost));
        keyInfos.add(new DebugKV("qiqiu domain", AppUrls.audioHost));
        keyInfos.add(new DebugKV("token", UserSession.getToken()));
        // The push value is read from the current user object returned by UserSession.getUser().
        keyInfos.add(new DebugKV("push", UserSession.getUser().getPush()));
        keyInfos.add(new DebugKV("Custom-Agent", ChannelInfo.getCustomAgent()));
        keyInfos.add(new DebugKV("im", AppMessageClientHolder.getClient().getCurrentUser()));
        keyInfos.add(new DebugKV("versionCode", AppBuildInfo.versionCode + ""));
        keyInfos.add(new DebugKV("versionName", AppBuildInfo.versionName + ""));
        keyInfos.add(new DebugKV("qupai token", Contant.accessToken));
    }

    /**
     * Registers one DebugApi per endpoint; every callback ignores its Context and only forwards a
     * repository Observable, with its entry and adapter, to subscribeRequest. The second
     * constructor argument holds a group name and the endpoint path, separated by a newline.
     */
    @Override
    protected void fillApiValues(List<DebugApi> debugInfos) {
        // common
        debugInfos.add(new DebugApi("公共 - 字典", "common\ncommon/dictionary", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // The callback returns at once; the outcome arrives later through the observer
                // built in createObserver.
                subscribeRequest(SystemRepository.getInstance().getDictionary(), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("公共 - 版本更新", "common\nversion?type=1", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(SystemRepository.getInstance().checkUpdate(), debugInfo, adapter);
            }
        }));

        debugInfos.add(new DebugApi("公共 - 七牛token", "common\ncommon/qiniu_token", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // getQiniuToken is always called with the fixed argument 3.
                subscribeRequest(SystemRepository.getInstance().getQiniuToken(3), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("公共 - 用户反馈", "common\ncommon/feedback", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // Sends a real feedback submission with fixed text each time this entry runs.
                subscribeRequest(SystemRepository.getInstance().submitFeedback("android api test", ""), debugInfo, adapter);
            }
        }));

        debugInfos.add(new DebugApi("公共 - 首页广播", "common\ncommon/homeRadioData", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getHomeRadios(), debugInfo, adapter);
            }
        }));

        // user
        final android.support.v4.util.ArrayMap params = new android.support.v4.util.ArrayMap();
        params.put("order", 1);
        params.put("video_auth", 0);
        debugInfos.add(new DebugApi("用户 - 搜索", "user\nuser/search", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().searchUsers(params, 1, 12), debugInfo, adapter);
            }
        }));


        debugInfos.add(new DebugApi("用户 - 首页推荐", "user\nuser/listHomeRecommend", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getHomeUsers(0, 0, 0, 1, 12), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 附近的人", "user\nuser/nearby", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getNearbyUsers(1, 12), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 用户详情", "user\nuser/detail", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // Requests the detail of the signed-in user, whose id comes from UserSession.
                subscribeRequest(UserRepository.getInstance().getUserById(UserSession.getUserId()), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 下一个用户详情", "user\nuser/nextUserDetail", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getNextUser(), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 推荐10个新用户", "user\nuser/recommends", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getRecommendUsers(), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 自己相册列表", "user\nuser/listAlbum", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getAlbums(), debugInfo, adapter);
            }
        }));

        debugInfos.add(new DebugApi("用户 - 最近访客", "user\nuser/visitors", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getVisitors(1, 12), debugInfo, adapter);
            }
        }));
        // The three listLikes entries share one path and differ only in the first argument, 0, 1
        // or 2; the remaining 1 and 12 match those passed to the other paged calls here.
        debugInfos.add(new DebugApi("用户 - 喜欢我的", "user\nuser/listLikes", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getLikedUsers(0, 1, 12), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 我喜欢的", "user\nuser/listLikes", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getLikedUsers(1, 1, 12), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 相互喜欢", "user\nuser/listLikes", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getLikedUsers(2, 1, 12), debugInfo, adapter);
            }
        }));

        debugInfos.add(new DebugApi("用户 - 我的账户", "user\nuser/account", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getAccount(), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 拉黑列表", "user\nuser/blocks", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getBlockList(1, 12), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 新增拉黑", "user\nuser/blocks", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // The target id combines the current user id with a fresh random value from 0 to
                // 99, so repeated taps usually hit different targets.
                subscribeRequest(UserRepository.getInstance().blockUser(UserSession.getUserId() + new Random().nextInt(100)), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 删除拉黑", "user\nuser/blocks/{id}", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // Draws its own random value, independent of the one used when blocking, so it
                // need not match the id just blocked.
                subscribeRequest(UserRepository.getInstance().unblockUser(UserSession.getUserId() + new Random().nextInt(100)), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 是否拉黑", "user\nuser/blocks/{id}", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // This Random is seeded with 100, so nextInt(100) returns the same value on every
                // tap and the checked id stays fixed for a given user id.
                subscribeRequest(UserRepository.getInstance().checkBlocked(UserSession.getUserId() + new Random(100).nextInt(100)), debugInfo, adapter);
            }
        }));

        debugInfos.add(new DebugApi("用户 - 用户反馈", "user\nuser/report", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                // Reports the signed-in user's own id with fixed text.
                subscribeRequest(UserRepository.getInstance().reportUser(UserSession.getUserId(), "report test", ""), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 积分详情", "user\nuser/listPoint", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getPointDetails(1, 12), debugInfo, adapter);
            }
        }));
        debugInfos.add(new DebugApi("用户 - 探探推荐", "user\nuser/tantan", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getTantanUsers(), debugInfo, adapter);
            }
        }));
        // Listed under the activity group but served by UserRepository.getAdvertisements.
        debugInfos.add(new DebugApi("用户 - 首页活动", "activity\nactivity/activity_list", new DebugApiCallBack() {
            @Override
            public void invoke(Context context, DebugApi debugInfo, RecyclerView.Adapter adapter) {
                subscribeRequest(UserRepository.getInstance().getAdvertisements(), debugInfo, adapter);
            }
        }));
    }


    /**
     * Subscribes immediately, so calling this starts the request.
     * subscribeOn(Schedulers.newThread()) runs the subscription on a newly created thread, and
     * observeOn moves every callback to the main thread so the observer can touch the adapter. The
     * Subscription is kept in subscriptions so onDestroy can cancel a request still in flight.
     */
    public <T> void subscribeRequest(Observable<T> requestObservable, final DebugApi debugInfo, final RecyclerView.Adapter adapter) {
        subscriptions.add(requestObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createObserver(debugInfo, adapter)));
    }

    /**
     * Builds the observer that reports one entry's outcome. Success is signalled from onNext, so
     * each emitted item marks the entry again, and an Observable that completes without emitting
     * leaves the entry unchanged because onCompleted does nothing.
     */
    public <T> Observer<T> createObserver(final DebugApi debugInfo, final RecyclerView.Adapter adapter) {
        return new Observer<T>() {
            @Override
            public void onNext(T data) {
                updateDebugApiToSuccess(debugInfo, adapter);
            }

            @Override
            public void onError(Throwable e) {
                // The error first goes to the shared network error handler with the flag set to
                // true, then its message is shown in the log under the entry title, and only then
                // is the entry marked failed.
                ResponseHandler.handleNetworkError(e, true);
                showDebugApiLog(e.getMessage(), debugInfo.getTitle());
                updateDebugApiToFailure(debugInfo, adapter);
            }

            @Override
            public void onCompleted() {
            }
        };
    }


    /**
     * Listens on RxBus for MyDebugEvent for as long as the activity lives; the Subscription is
     * stored in subscriptions so onDestroy ends it.
     */
    private void subscribeEvents() {
        subscriptions.add(RxBus.subscribe(MyDebugEvent.class, new Action1<MyDebugEvent>() {
            @Override
            public void call(MyDebugEvent event) {
                handleEvent(event);
            }

            public void handleEvent(MyDebugEvent event) {
                // The log title reads "From Cache" when is_cache is true and "From Network:
                // Success" otherwise, so a cached event carries no success wording.
                showDebugApiLog(event.getBody(), event.is_cache() ? "From Cache" : "From Network: Success");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the event subscription and any request still running after the activity is torn
        // down. A CompositeSubscription that has been unsubscribed also unsubscribes anything
        // added to it later.
        subscriptions.unsubscribe();
    }
}
