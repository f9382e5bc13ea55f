// Stand-in for RxAndroidAudio's RxAmplitude (project-modified copy, obfuscated as f.c_2), which no registry serves.
package f;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/** Samples a recorder's loudness. */
public final class c_2 {

    private c_2() {
    }

    /** from: the recorder's level 0..5 every 200 ms. */
    public static Observable<Integer> a(final a_2 recorder) {
        return Observable.interval(200, TimeUnit.MILLISECONDS).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long tick) {
                return recorder.level();
            }
        });
    }
}
