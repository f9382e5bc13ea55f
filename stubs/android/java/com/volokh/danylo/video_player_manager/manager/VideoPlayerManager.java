// Stand-in for VideoPlayerManager's VideoPlayerManager interface (not served by any registry).
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

/** Plays one video at a time. */
public interface VideoPlayerManager<M extends MetaData> {

    /** Stops what plays now and plays {@code url} (URL or file path) in {@code view}. */
    void playNewVideo(M metaData, VideoPlayerView view, String url);

    void stopAnyPlayback();

    /** Frees the current view's player. */
    void resetMediaPlayer();
}
