/* Stand-in for the LessCode RxJava 1 event bus (not served by any registry). */
package com.zallavex.lesscode.rxbus;

import android.util.Log;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus: events posted from any thread reach the subscribers of their type on the Android
 * main thread.
 */
public class RxBus {

    private static final String TAG = "RxBus";
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object, Object> bus =
            new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** Posts event to the current subscribers of its type (and supertypes). */
    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Subscribes action to events of type, delivered on the main thread. An exception thrown by
     * action is logged and the subscription stays active. Unsubscribe the result when done.
     */
    public static <T> Subscription subscribe(Class<T> type, final Action1<T> action) {
        return INSTANCE.bus.ofType(type)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T event) {
                        try {
                            action.call(event);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "subscriber of " + event.getClass().getName() + " failed", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "event stream failed", e);
                    }
                });
    }
}
