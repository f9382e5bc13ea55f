// Stand-in for VideoPlayerManager's SingleVideoPlayerManager (not served by any registry).
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

/** Keeps the single view that plays; starting another video stops the previous one. */
public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {

    private final PlayerItemChangeListener listener;
    private VideoPlayerView current;

    public SingleVideoPlayerManager(PlayerItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView view, String url) {
        if (current != null && current != view) {
            current.stop();
            current.release();
        }
        current = view;
        listener.onPlayerItemChanged(metaData);
        view.play(url);
    }

    @Override
    public void stopAnyPlayback() {
        if (current != null) current.stop();
    }

    @Override
    public void resetMediaPlayer() {
        if (current != null) current.release();
    }
}
