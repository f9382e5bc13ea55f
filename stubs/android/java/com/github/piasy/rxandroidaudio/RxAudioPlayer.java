// Stand-in for RxAndroidAudio's RxAudioPlayer (project-modified copy), which no registry serves: plays through android.media.MediaPlayer.
package com.github.piasy.rxandroidaudio;

import android.media.MediaPlayer;
import android.net.Uri;

import rx.Single;
import rx.SingleSubscriber;

/** Plays one sound at a time and remembers which chat message it plays. */
public final class RxAudioPlayer {

    private static final RxAudioPlayer INSTANCE = new RxAudioPlayer();

    /** The MediaPlayer of the sound now playing, null when none. */
    public volatile MediaPlayer mediaPlayer;
    private volatile long playingId = -1;

    private RxAudioPlayer() {
    }

    public static RxAudioPlayer getInstance() {
        return INSTANCE;
    }

    /** Sets the id of the message being played. */
    public void setPlayingId(long messageId) {
        playingId = messageId;
    }

    /** The id of the message being played, -1 once stopped or finished. */
    public long getPlayingId() {
        return playingId;
    }

    /** Stops the current sound, then emits true when this one has played to its end, or an error. */
    public Single<Boolean> play(final PlayConfig config) {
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

    /** Stops and releases the current sound and forgets the message id. */
    public void stopPlay() {
        playingId = -1;
        swap(null);
    }

    private synchronized void swap(MediaPlayer next) {
        MediaPlayer old = mediaPlayer;
        mediaPlayer = next;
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
        boolean current = mediaPlayer == mp;
        if (current) {
            mediaPlayer = null;
        }
        mp.release();
        return current;
    }
}
