// Stand-in for VideoPlayerManager's SingleVideoPlayerManager (not served by any registry).
package com.volokh.danylo.video_player_manager.a;

import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

/** Keeps the single view that plays; starting another video stops the previous one. */
public class b_2 implements c_2<com.volokh.danylo.video_player_manager.b.a_2> {

    private final a_2 listener;
    private VideoPlayerView current;

    public b_2(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(com.volokh.danylo.video_player_manager.b.a_2 metaData, VideoPlayerView view, String url) {
        if (current != null && current != view) {
            current.stop();
            current.release();
        }
        current = view;
        listener.a(metaData);
        view.play(url);
    }

    @Override
    public void d() {
        if (current != null) current.stop();
    }

    @Override
    public void e() {
        if (current != null) current.release();
    }
}
