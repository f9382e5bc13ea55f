// Stand-in for VideoPlayerManager's SimpleMainThreadMediaPlayerListener (not served by any
// registry).
package com.volokh.danylo.video_player_manager.ui;

/** Player events, on the main thread; override the ones wanted. */
public abstract class e_2 {

    /** The video is prepared and starts playing. */
    public void a() {
    }

    /** The video played to its end. */
    public void b() {
    }

    /** Playback was stopped by the manager. */
    public void c() {
    }

    /** The player failed ({@link android.media.MediaPlayer.OnErrorListener}'s what and extra). */
    public void a(int what, int extra) {
    }
}
