// Stand-in for RxAndroidAudio's RxAudioPlayer (project-modified copy, obfuscated as f.d_2), which no registry serves: plays through android.media.MediaPlayer.
package f;

import android.media.MediaPlayer;
import android.net.Uri;

import rx.Single;
import rx.SingleSubscriber;

/** Plays one sound at a time and remembers which chat message it plays. */
public final class d_2 {

    private static final d_2 INSTANCE = new d_2();

    /** The MediaPlayer of the sound now playing, null when none. */
    public volatile MediaPlayer a;
    private volatile long playingId = -1;

    private d_2() {
    }

    /** getInstance. */
    public static d_2 a() {
        return INSTANCE;
    }

    /** Sets the id of the message being played. */
    public void a(long messageId) {
        playingId = messageId;
    }

    /** The id of the message being played, -1 once stopped or finished. */
    public long c() {
        return playingId;
    }

    /** play: stops the current sound, then emits true when this one has played to its end, or an error. */
    public Single<Boolean> a(final b_2 config) {
        return Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(final SingleSubscriber<? super Boolean> subscriber) {
                final MediaPlayer mp = new MediaPlayer();
                swap(mp);
                try {
                    if (config.file != null) {
                        mp.setDataSource(config.file.getAbsolutePath());
                    } else {
                        mp.setDataSource(config.context, Uri.parse("android.resource://"
                                + config.context.getPackageName() + "/" + config.rawRes));
                    }
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer p) {
                            if (release(p)) {
                                playingId = -1;
                            }
                            subscriber.onSuccess(true);
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer p, int what, int extra) {
                            release(p);
                            subscriber.onError(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
                            return true;
                        }
                    });
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    release(mp);
                    subscriber.onError(e);
                }
            }
        });
    }

    /** stopPlay: stops and releases the current sound and forgets the message id. */
    public void b() {
        playingId = -1;
        swap(null);
    }

    private synchronized void swap(MediaPlayer next) {
        MediaPlayer old = a;
        a = next;
        if (old != null) {
            try {
                old.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            old.release();
        }
    }

    /** Releases {@code mp}; true when it was the current player. */
    private synchronized boolean release(MediaPlayer mp) {
        boolean current = a == mp;
        if (current) {
            a = null;
        }
        mp.release();
        return current;
    }
}
