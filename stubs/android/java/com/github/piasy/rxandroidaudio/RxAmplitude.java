// Stand-in for RxAndroidAudio's RxAmplitude (project-modified copy), which no registry serves.
package com.github.piasy.rxandroidaudio;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/** Samples a recorder's loudness. */
public final class RxAmplitude {

    private RxAmplitude() {
    }

    /** The recorder's level 0..5 every 200 ms. */
    public static Observable<Integer> from(final AudioRecorder recorder) {
        return Observable.interval(200, TimeUnit.MILLISECONDS).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long tick) {
                return recorder.level();
            }
        });
    }
}
