/*
 * Plays one video described by a VideoInfo passed in the intent. Until playback starts, the screen
 * shows the video's thumbnail and a play button. Tapping play hands the video path to a
 * single-video player manager and swaps the thumbnail and button for the player view. A player
 * listener shows the video once it is prepared and swaps back to the thumbnail when playback
 * completes or is stopped. Back stops any playback, and onDestroy resets the media player.
 */
package com.drametec.monking.base.module.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.VideoInfo;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.video_player_manager.ui.SimpleMainThreadMediaPlayerListener;

public class VideoPlayActivity extends BaseActivity {

    private VideoInfo videoInfo;

    private VideoPlayerView videoPlayerView;
    private ImageView thumbnail;
    private ImageView playButton;

    /**
     * A single-video manager, so starting a new video goes through one shared player; the
     * item-change callback is left empty.
     */
    private VideoPlayerManager<com.volokh.danylo.video_player_manager.meta.MetaData> playerManager = new com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager(new com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener() {
        @Override
        public void onPlayerItemChanged(com.volokh.danylo.video_player_manager.meta.MetaData message) {

        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_video_play);

        setupViews();

        // The video info must be read before initViews, which loads its thumbnail, and it must be
        // present because initViews and the play handler both dereference it.
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("video_info");

        initViews();
        bindListeners();
    }

    private void initViews(){
        initLoadingDialog();

        setHeader(getTitle().toString(), true);

        thumbnail = ViewLess.$(this, R.id.thumbnail);
        videoPlayerView = ViewLess.$(this, R.id.video_player);
        playButton = ViewLess.$(this, R.id.start);

        ImageLoader.loadImage240(this, thumbnail, videoInfo.getThumbnail());
    }

    private void bindListeners(){
        videoPlayerView.addMediaPlayerListener(new SimpleMainThreadMediaPlayerListener() {
            @Override
            public void onVideoPreparedMainThread() {
                super.onVideoPreparedMainThread();
                showVideo();
            }

            @Override
            public void onVideoCompletionMainThread() {
                super.onVideoCompletionMainThread();
                showThumbnail();
            }

            @Override
            public void onVideoStoppedMainThread() {
                super.onVideoStoppedMainThread();
                showThumbnail();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = videoInfo.getPath();

                // No metadata is passed; the manager gets only the target view and the URL.
                playerManager.playNewVideo(null, videoPlayerView, videoUrl);
                thumbnail.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showVideo(){
        videoPlayerView.setVisibility(View.VISIBLE);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                thumbnail.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }, 100);
    }

    private void showThumbnail(){
        thumbnail.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        videoPlayerView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is stopped after the back handling starts finishing the activity.
        playerManager.stopAnyPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the manager's media player when the screen is destroyed.
        playerManager.resetMediaPlayer();
    }
}
