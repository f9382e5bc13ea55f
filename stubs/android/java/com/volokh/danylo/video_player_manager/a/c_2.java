// Stand-in for VideoPlayerManager's VideoPlayerManager interface (not served by any registry).
package com.volokh.danylo.video_player_manager.a;

import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

/** Plays one video at a time. */
public interface c_2<M extends com.volokh.danylo.video_player_manager.b.a_2> {

    /** playNewVideo: stops what plays now and plays {@code url} (URL or file path) in {@code view}. */
    void a(M metaData, VideoPlayerView view, String url);

    /** stopAnyPlayback. */
    void d();

    /** resetMediaPlayer: frees the current view's player. */
    void e();
}
