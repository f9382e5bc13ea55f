// Stand-in for VideoPlayerManager's PlayerItemChangeListener (not served by any registry).
package com.volokh.danylo.video_player_manager.a;

/** Told the meta data of each new video the manager starts. */
public interface a_2 {
    void a(com.volokh.danylo.video_player_manager.b.a_2 metaData);
}
