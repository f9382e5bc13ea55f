/* Stand-in for the LessCode RxJava 1 event bus (not served by any registry). */
package com.zallavex.lesscode.a;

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
public class a_2 {

    private static final String TAG = "RxBus";
    private static final a_2 INSTANCE = new a_2();

    private final Subject<Object, Object> bus =
            new SerializedSubject<>(PublishSubject.create());

    public static a_2 a() {
        return INSTANCE;
    }

    /** Posts event to the current subscribers of its type (and supertypes). */
    public void a(Object event) {
        bus.onNext(event);
    }

    /**
     * Subscribes action to events of type, delivered on the main thread. An exception thrown by
     * action is logged and the subscription stays active. Unsubscribe the result when done.
     */
    public static <T> Subscription a(Class<T> type, final Action1<T> action) {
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
