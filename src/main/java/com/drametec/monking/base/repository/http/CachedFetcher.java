/*
 * Reads a JSON value cached under a key and falls back to a network observable, which saves its
 * result back to that cache. The cache read runs on the io scheduler and the fetch on a new
 * thread; Gson converts between the cached string and the caller's Type in both directions.
 */
package com.drametec.monking.base.repository.http;

import android.text.TextUtils;

import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.CacheLess;
import com.zallavex.lesscode.debug.DebugUtils;
import com.drametec.monking.debug.MyDebugEvent;

import java.lang.reflect.Type;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 带缓存的取值器
 */
public class CachedFetcher {

    /**
     * The key is used both to read and to write, so the key and the Type must match across calls.
     * maxAge is passed to the cache read only; the write stores no age of its own.
     */
    public static <T> Observable<T> fetchWithCache(final String key,
                                                   final long maxAge,
                                                   Observable<T> fetcher,
                                                   boolean isForceRefresh,
                                                   final Type type) {

        // 1. 获取本地缓存数据
        Observable<T> cacheObservable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {

                String cacheValue = CacheLess.$get(key, maxAge);

                // An empty or missing entry completes without a value, so concat moves on to the
                // network fetcher.
                if (!TextUtils.isEmpty(cacheValue)) {

                    // 输出日志
                    RxBus.getInstance().post(new MyDebugEvent(DebugUtils.formatBodyToJson(cacheValue.trim()), true));

                    T value = new com.google.gson.Gson().fromJson(cacheValue, type);
                    // first() takes this value and unsubscribes, so the network fetcher is never
                    // subscribed on a cache hit.
                    subscriber.onNext(value);
                } else {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io());

        // 2. 获取网络数据
        Observable<T> fetchObservable = fetcher.subscribeOn(Schedulers.newThread()).map(new Func1<T, T>() {
            @Override
            public T call(T data) {
                com.google.gson.Gson gson = new com.google.gson.Gson();

                // 3. 本地缓存
                String json = gson.toJson(data);
                // Each network result overwrites the cached JSON, so a later non-forced call may
                // return it.
                CacheLess.$set(key, json);
                return data;
            }
        });

        // 优先从cache中取，如果没有，再去获取数据，并缓存到本地
        return isForceRefresh ? fetchObservable : Observable.concat(cacheObservable, fetchObservable).first();
    }
}
