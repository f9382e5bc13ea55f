// Stand-in for the Qupai SDK's recording screen, which no registry serves. There is no camera
// here: tapping the button "records" a small placeholder MP4 (an ftyp box only) with its thumbnail
// beside it (path + ".png"), as long as the screen was open within the configured duration range.
package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.drametec.monking.base.R;
import com.drametec.monking.base.model.VideoInfo;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.sdk.android.QupaiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the recording to the app's video screen (string class_activity_video_auth) as extra
 * "video_info" (local, duration in microseconds), bringing an open one to the front.
 */
public class RecordActivity extends Activity {

    private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
    private long started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        started = System.currentTimeMillis();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("完成录制");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording();
            }
        });
        root.addView(done, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
    }

    private void finishRecording() {
        ProjectOptions options = QupaiManager.getQupaiService(this).getProjectOptions();
        float seconds = (System.currentTimeMillis() - started) / 1000f;
        if (options != null) {
            seconds = Math.max(options.durationMin, Math.min(options.durationMax, seconds));
        }
        File video = new File(getCacheDir(), "qupai_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video);
             FileOutputStream thumb = new FileOutputStream(video.getPath() + ".png")) {
            out.write(FTYP);
            Bitmap frame = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            frame.compress(Bitmap.CompressFormat.PNG, 100, thumb);
        } catch (IOException e) {
            finish();
            return;
        }
        VideoInfo info = new VideoInfo();
        info.setPath(video.getPath());
        info.setThumbnail(video.getPath() + ".png");
        info.setLocal(true);
        info.setDuration((long) (seconds * 1000000));
        startActivity(new Intent().setClassName(this, getString(R.string.class_activity_video_auth))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("video_info", info).putExtra("video_edit", true));
        finish();
    }
}
