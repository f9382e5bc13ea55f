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
import com.volokh.danylo.video_player_manager.a.c_2;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.video_player_manager.ui.e_2;

public class VideoPlayActivity extends BaseActivity {

    private VideoInfo videoInfo;

    private VideoPlayerView videoPlayerView;
    private ImageView thumbnail;
    private ImageView playButton;

    private c_2<com.volokh.danylo.video_player_manager.b.a_2> playerManager = new com.volokh.danylo.video_player_manager.a.b_2(new com.volokh.danylo.video_player_manager.a.a_2() {
        @Override
        public void a(com.volokh.danylo.video_player_manager.b.a_2 message) {

        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_video_play);

        setupViews();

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
        videoPlayerView.a(new e_2() {
            @Override
            public void a() {
                super.a();
                showVideo();
            }

            @Override
            public void b() {
                super.b();
                showThumbnail();
            }

            @Override
            public void c() {
                super.c();
                showThumbnail();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUrl = videoInfo.getPath();

                playerManager.a(null, videoPlayerView, videoUrl);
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
        playerManager.d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerManager.e();
    }
}
