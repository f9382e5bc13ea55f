// Stand-in for VideoPlayerManager's PlayerItemChangeListener (not served by any registry).
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;

/** Told the meta data of each new video the manager starts. */
public interface PlayerItemChangeListener {
    void onPlayerItemChanged(MetaData metaData);
}
