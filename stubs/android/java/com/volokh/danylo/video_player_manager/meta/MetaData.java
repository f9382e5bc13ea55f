// Stand-in for VideoPlayerManager's MetaData (com.volokh.danylo.video_player_manager), which no
// registry serves.
package com.volokh.danylo.video_player_manager.meta;

/** What the list item being played is; handed back to the item-change listener. */
public interface MetaData {
}
