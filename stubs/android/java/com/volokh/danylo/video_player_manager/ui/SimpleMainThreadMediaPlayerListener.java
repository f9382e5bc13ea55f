// Stand-in for VideoPlayerManager's SimpleMainThreadMediaPlayerListener (not served by any
// registry).
package com.volokh.danylo.video_player_manager.ui;

/** Player events, on the main thread; override the ones wanted. */
public abstract class SimpleMainThreadMediaPlayerListener {

    /** The video is prepared and starts playing. */
    public void onVideoPreparedMainThread() {
    }

    /** The video played to its end. */
    public void onVideoCompletionMainThread() {
    }

    /** Playback was stopped by the manager. */
    public void onVideoStoppedMainThread() {
    }

    /** The player failed ({@link android.media.MediaPlayer.OnErrorListener}'s what and extra). */
    public void onErrorMainThread(int what, int extra) {
    }
}
