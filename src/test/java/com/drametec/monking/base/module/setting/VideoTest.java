/*
 * Tests video preview, recording upload and playback against the shared test server using
 * Robolectric's media player shadow. Media URLs are registered with ShadowMediaPlayer.addMediaInfo
 * before any screen opens, so the shadow player knows their duration. A successful upload is
 * checked both on the server record and in UserSession. A failed upload is forced by pointing
 * AppUrls.uploadHost at an unreachable port. The last test checks that the player is released when
 * the activity is destroyed during playback.
 */
package com.drametec.monking.base.module.setting;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.VideoInfo;
import com.drametec.monking.base.module.common.VideoPlayActivity;
import com.drametec.monking.base.view.HeaderView;
import com.duanqu.qupai.recorder.RecordActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends ServerTest {

    @Test
    public void previewVideoThenUploadARecordedOne() throws Exception {
        final long uid = signIn("13900000021", 1);
        String url = server.url() + "media/old.mp4";
        // MediaInfo(8000, 0) describes an 8000 ms clip that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        VideoInfo info = new VideoInfo();
        info.setPath(url);
        info.setThumbnail(url + "?vframe/jpg/offset/1/rotate/auto");
        // The Intent is aimed at the class named by a string resource and is opened as
        // VideoPreviewActivity, carrying the video and the video_edit flag.
        Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.class_activity_video_auth))
                .putExtra("video_info", info).putExtra("video_edit", true);
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class, open).setup();
        final VideoPreviewActivity preview = controller.get();
        // Start shows the player, and 100 ms of looper time lets playback begin so that the
        // thumbnail is hidden.
        preview.findViewById(R.id.start).performClick();
        await(() -> preview.findViewById(R.id.video_player).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, preview.findViewById(R.id.thumbnail).getVisibility());

        ((HeaderView) preview.findViewById(R.id.header)).getRightTextView().performClick();
        Intent record = shadowOf(preview).getNextStartedActivity();
        assertEquals(preview.getString(R.string.class_activity_video_bridge), record.getComponent().getClassName());
        // Clicking button1 on the recorder starts the next activity, and that Intent is handed
        // back to the preview through newIntent.
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        recorder.findViewById(android.R.id.button1).performClick();
        controller.newIntent(shadowOf(recorder).getNextStartedActivity());
        // Upload and save are asynchronous, and the wait ends when the server user gains
        // last_video.
        await(() -> server.user(uid).has("last_video"));
        JsonObject user = server.user(uid);
        // The server sets video_state to 1 after saving, and the session must match once it
        // refreshes.
        assertEquals(1, user.get("video_state").getAsInt());
        String video = user.get("last_video").getAsString();
        assertNotNull(uploaded(video));
        await(() -> video.equals(UserSession.getUser().getLast_video()));
        assertEquals(1, UserSession.getUser().getVideo_state());
    }

    @Test
    public void recordedVideoThatFailsToUploadIsNotSaved() throws Exception {
        final long uid = signIn("13900000022", 1);
        // The upload host can't be reached, as when the network drops.
        AppUrls.uploadHost = "127.0.0.1:1/upload";
        Intent record = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.class_activity_video_bridge));
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        recorder.findViewById(android.R.id.button1).performClick();
        // Here the recorder's result goes straight to a new preview screen, which tries the upload
        // at once.
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
        await(() -> preview.getString(R.string.common_server_error).equals(toast()));
        // Nothing is saved, and the session keeps video_state 0.
        assertFalse(server.user(uid).has("last_video"));
        assertEquals(0, UserSession.getUser().getVideo_state());
    }

    @Test
    public void playScreenClosedWhilePlayingReleasesThePlayer() throws Exception {
        String url = server.url() + "media/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        // A single-element array so the lambda can store the shadow of the player the activity
        // creates.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        VideoInfo info = new VideoInfo();
        info.setPath(url);
        info.setThumbnail(url + "?vframe/jpg/offset/1/rotate/auto");
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("video_info", info)).setup();
        controller.get().findViewById(R.id.start).performClick();
        await(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
        // Closed by the system rather than by a back press.
        controller.pause().stop().destroy();
        // END is the shadow's state after release, so destroying the activity released the player.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
