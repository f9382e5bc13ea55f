/*
 * Tests the chat's media paths end to end. A picture picked from the album is scaled, uploaded and
 * relayed; voice takes are recorded through the Mic shadow, uploaded, listed and played, with
 * proximity and audio-mode handling; burn messages disappear after one view; truth questions are
 * capped and answered; and gift messages are drawn. Each test builds the screen with openChat,
 * drives its views with clicks and synthetic touches, then waits on the relay's record, the
 * adapter or the database. beHer switches the signed-in user when a test must act as the second
 * one.
 */
package com.drametec.monking.base.module.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.dialog.RecordingDialog;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.media.AudioFileUtils;
import com.drametec.monking.base.model.ChatMessage;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.tendcloud.tenddata.TCAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures, voice, burn-after-reading, truth questions and gifts in the chat. */
@Config(shadows = ChatMediaTest.Mic.class)
public class ChatMediaTest extends ChatBase {

    /** Writes the take's file as a device's recorder does (Robolectric's does not); each reads as 3 s. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            super.prepare();
            try {
                // The file has to exist at the output path before the take is uploaded, because
                // the voice test compares the server's bytes with these.
                Files.write(new File(getOutputPath()).toPath(), "m4a".getBytes());
            } catch (Exception e) {
                // This override declares no checked exceptions, so the write's IOException is
                // rethrown unchecked and fails the test at once.
                throw new RuntimeException(e);
            }
            // Metadata is keyed by path, so every new take gets its own entry.
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
    }

    /**
     * Looks a row up by adapter position through the layout manager, not by child index. list()
     * settles first. A position that is not laid out yields a null view, and the lookup then
     * throws.
     */
    private View row(int position, int id) {
        return list().getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private static void touch(View v, int action, float y) {
        // The event sits at x 1 and the given y with no meta state; y 1 falls on the view, while
        // -1000 is far above it, which is how a take is dragged out of the record button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
    }

    private static ChatMessage media(int type, String content) {
        ChatMessage m = new ChatMessage();
        m.setMedia_type(type);
        m.setMedia_content(content);
        return m;
    }

    /** Signs in as her instead; the chat is then with me. */
    private void beHer() throws Exception {
        close();
        JsonObject tom = me;
        // Her own local database, as for any user signing in.
        DatabaseHolder.release();
        me = signInWithIm(her);
        her = tom;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageSentAndReceived() throws Exception {
        beHer();
        ChatActivity chat = openChat();
        chat.findViewById(R.id.extend_item_album).performClick();
        // The album button starts a picker for a result, and the same request intent is answered
        // twice below.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A result without a picture makes the chat show a toast instead of sending.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(chat.getString(R.string.chat_no_select_photo), toast());

        // picked is given 640×480; the sent key below shows 600×450, the same 4:3 ratio scaled
        // down.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked(640, 480));
        await(() -> server.imSentBy(uid(me)).size() == 1);
        ChatMessage m = sent(0);
        assertEquals(Constant.MEDIA_TYPE_IMAGE, m.getMedia_type());
        // The key starts with the sender's uid, so each user's pictures sit under their own
        // prefix.
        assertTrue(key(m.getMedia_content()).matches(uid(me) + "/\\w+_600x450_"));
        assertNotNull(uploaded(m.getMedia_content()));

        // The received copy reuses the sent URL; together with the sent bubble, that makes two
        // rows.
        receive(uid(her), media(Constant.MEDIA_TYPE_IMAGE, m.getMedia_content()), null);
        await(() -> list().getChildCount() == 2);
        final ImageView pic = (ImageView) row(1, R.id.content);
        // Glide loads off the main thread, so the test waits for its bitmap drawable instead of
        // reading the view at once.
        await(() -> pic.getDrawable() instanceof GlideBitmapDrawable);
        // AutoSizeTransformation: the longer side 160 dp.
        assertEquals(160 * chat.getResources().getDisplayMetrics().density,
                ((GlideBitmapDrawable) pic.getDrawable()).getBitmap().getWidth(), 1);

        // A burn picture, as his app sends it (with its own file's path): blurred, full only while
        // held, then gone. (The popup loads through TalkingData's context, set by the start screen.)
        TCAgent.init(chat, "", "");
        // The burn copy reuses the uploaded URL; only the burn flag and the sender's local path
        // set it apart from the plain picture.
        ChatMessage burn = media(Constant.MEDIA_TYPE_IMAGE, m.getMedia_content());
        burn.setIs_burn(true);
        burn.setLocal_media("/sdcard/his.jpg");
        receive(uid(her), burn, null);
        // Three items: the sent picture, the received one and the burn picture.
        await(() -> list().getAdapter().getItemCount() == 3);
        final ImageView blurred = (ImageView) row(2, R.id.content);
        await(() -> blurred.getDrawable() instanceof GlideBitmapDrawable);
        blurred.performLongClick();
        final ImageView held = chat.burnImagePopup.getContentView().findViewById(R.id.picview);
        await(() -> held.getDrawable() instanceof GlideBitmapDrawable);
        // Lifting the finger closes the popup and deletes the burn message from both the adapter
        // and the database: three items drop to two, and the stored rows drop to the two plain
        // pictures.
        touch(blurred, MotionEvent.ACTION_UP, 1);
        assertFalse(chat.burnImagePopup.isShowing());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(2, stored().size());

        // A tap on the plain received picture opens the photo screen, with its URL passed as
        // image_url.
        row(1, R.id.content).performClick();
        Intent photo = shadowOf(chat).getNextStartedActivity();
        assertEquals(m.getMedia_content(), photo.getStringExtra("image_url"));
        final View full = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get().findViewById(R.id.image_iv);
        // The test waits until the photo screen sets its image view's width to MATCH_PARENT.
        await(() -> full.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Test
    public void voiceRecordedSentReceivedAndPlayed() throws Exception {
        // Both permissions and mounted external storage are set before the screen opens, because
        // the record and play paths below use them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source the player opens reports 300 ms with no preparation delay, so the sounds
        // and the voice start without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The proximity sensor is registered before the chat opens, so the chat finds one to
        // listen to; its maximum range is 5.
        Sensor near = SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).setMaximumRange(5).build();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(near);
        ChatActivity chat = openChat();
        chat.findViewById(R.id.control_common_audio).performClick();
        View button = chat.findViewById(R.id.control_audio_record);

        // The press lands inside the button. Once the recording dialog shows, three seconds of
        // looper time pass before release, which is over the 2 s minimum.
        touch(button, MotionEvent.ACTION_DOWN, 1);
        awaitTicking(() -> ShadowDialog.getLatestDialog() instanceof RecordingDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(button, MotionEvent.ACTION_UP, 1);
        awaitTicking(() -> server.imSentBy(uid(me)).size() == 1);
        ChatMessage m = sent(0);
        assertEquals(Constant.MEDIA_TYPE_AUDIO, m.getMedia_type());
        assertTrue(m.getMedia_content().endsWith("_3500_.m4a"));
        // The bytes Mic wrote during prepare reach the server unchanged.
        assertArrayEquals("m4a".getBytes(), uploaded(m.getMedia_content()));
        awaitTicking(() -> "3''".equals(((TextView) row(0, R.id.audio_size)).getText().toString()));

        // A take dragged out of the button is cancelled (the popup goes, nothing is listed); one
        // under 2 s is dropped.
        touch(button, MotionEvent.ACTION_DOWN, 1);
        // The dialog must be up again before the drag, or the move would not belong to a take.
        awaitTicking(() -> ShadowDialog.getLatestDialog().isShowing());
        // The label changes while the finger is still down, as soon as the touch leaves the
        // button.
        touch(button, MotionEvent.ACTION_MOVE, -1000);
        assertEquals(chat.getString(R.string.chat_releaseing_speek), ((TextView) button).getText().toString());
        touch(button, MotionEvent.ACTION_UP, -1000);
        // Three seconds of looper time let any delayed dismissal or listing run; the list still
        // shows only the earlier take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(chat.getString(R.string.chat_press_speek), ((TextView) button).getText().toString());
        assertEquals(1, list().getAdapter().getItemCount());
        // This take is released immediately, well under the 2 s minimum.
        touch(button, MotionEvent.ACTION_DOWN, 1);
        awaitTicking(() -> ShadowDialog.getLatestDialog().isShowing());
        touch(button, MotionEvent.ACTION_UP, 1);
        // The end sound plays; once it has, a take long enough would be listed at once.
        final com.github.piasy.rxandroidaudio.RxAudioPlayer player = com.github.piasy.rxandroidaudio.RxAudioPlayer.getInstance();
        // The mediaPlayer field is read directly. Waiting for it to play, then one more second,
        // shows the short take was dropped rather than merely late.
        await(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list().getAdapter().getItemCount());

        // The received voice reuses the uploaded URL, so playing it fetches the file the test just
        // sent.
        receive(uid(her), media(Constant.MEDIA_TYPE_AUDIO, m.getMedia_content()), null);
        awaitTicking(() -> list().getChildCount() == 2);
        ImageView icon = (ImageView) row(1, R.id.audio_view);
        // Tapping the bubble swaps the icon for the animation right away, before playback starts.
        row(1, R.id.content_container).performClick();
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        await(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
        // A reading of 0, below the sensor's range of 5, counts as near; the chat then turns the
        // speakerphone off.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(near)
                .setValues(new float[]{0}).setTimestamp(1).build());
        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());

        // Leaving the chat lets the screen-off lock go and gives the phone its normal audio back.
        close();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void voiceNotDownloadedLeavesNoFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A URL on the test server with no file behind it, named like a real voice key.
        final String url = server.url() + "media/" + uid(her) + "/gone_3000_.m4a";
        receive(uid(her), media(Constant.MEDIA_TYPE_AUDIO, url), null);
        // The message is stored before the chat opens, so its bubble comes from the database on
        // load.
        await(() -> stored().size() == 1);
        openChat();
        // The tap starts the download, which fails against the missing file.
        row(0, R.id.content_container).performClick();
        // The host has no such file; a later tap must not take an empty file for the voice.
        await(() -> AudioFileUtils.getAudioFile(url, UserSession.getPackageName()) == null);
    }

    @Test
    public void burnTextSentAndReceivedOneReadUntilGone() throws Exception {
        ChatActivity chat = openChat();
        // For the first user, the fire button opens a dialog whose confirm leads to the pay web
        // screen, and burn mode stays off.
        chat.findViewById(R.id.extend_item_fire).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(chat.getString(R.string.class_activity_webview_pay),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, chat.findViewById(R.id.control_common_fire).getVisibility());

        beHer();
        chat = openChat();
        chat.findViewById(R.id.extend_item_fire).performClick();
        // For the second user, the same button turns burn mode on directly.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.control_common_fire).getVisibility());
        type("悄悄话");
        await(() -> server.imSentBy(uid(me)).size() == 1);
        assertTrue(sent(0).is_burn());
        // The burn text is relayed and its spinner cleared, yet no copy is stored locally.
        await(() -> row(0, R.id.progress).getVisibility() == View.GONE);
        assertTrue(stored().isEmpty());

        ChatMessage burn = new ChatMessage();
        burn.setContent("秘密");
        burn.setIs_burn(true);
        receive(uid(her), burn, null);
        await(() -> list().getChildCount() == 2);
        // A received burn text shows a default placeholder until tapped, then its real content.
        assertEquals(chat.getString(R.string.fire_default_text), rowText(1));
        row(1, R.id.content_container).performClick();
        assertEquals("秘密", rowText(1));
        // Two seconds of looper time let the read burn text be removed from the list and the
        // database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list().getChildCount());
        assertTrue(stored().isEmpty());

    }

    @Test
    public void questionsAskedUpToTheLimitAndAnswered() throws Exception {
        ChatActivity chat = openChat();
        View truth = chat.findViewById(R.id.extend_item_truth);
        // Each tap on truth relays one question at once; two go out before the limit.
        truth.performClick();
        await(() -> server.imSentBy(uid(me)).size() == 1);
        truth.performClick();
        await(() -> server.imSentBy(uid(me)).size() == 2);
        // A question carries media type 6, and its answers travel as one string joined by <br/>.
        assertEquals(6, sent(0).getMedia_type());
        assertTrue(sent(0).getMedia_answers().contains("<br/>"));
        // The answers of one's own question, on the sent bubble, in the colour of its text.
        await(() -> ((RadioGroup) row(0, R.id.answer_container)).getChildCount() > 0);
        assertEquals(((TextView) row(0, R.id.content)).getCurrentTextColor(),
                ((TextView) ((RadioGroup) row(0, R.id.answer_container)).getChildAt(0)).getCurrentTextColor());
        // With two of my questions unanswered, a third is refused with a toast; the fourth send
        // below shows nothing went out here.
        truth.performClick();
        assertEquals("对方已经2个问题没有回答了，等TA一会儿吧", toast());

        ChatMessage question = media(6, null);
        question.setContent("你会做饭吗？");
        question.setMedia_answers("会<br/>不会");
        question.setLocal_show_qa(true);
        receive(uid(her), question, null);
        await(() -> list().getAdapter().getItemCount() == 3);
        final RadioGroup answers = (RadioGroup) row(2, R.id.answer_container);
        // The <br/>-joined answers split into one radio button each, two here.
        assertEquals(2, answers.getChildCount());
        // Choosing the second option sends its text as an answer message and then hides the
        // options.
        answers.getChildAt(1).performClick();
        await(() -> server.imSentBy(uid(me)).size() == 3);
        assertEquals("不会", sent(2).getContent());
        assertTrue(sent(2).is_answer());
        await(() -> row(2, R.id.answer_container).getVisibility() == View.GONE);

        ChatMessage answer = new ChatMessage();
        answer.setContent("会");
        answer.setIs_answer(true);
        receive(uid(her), answer, null);
        // Her answer releases the limit RecordLimiter keeps for her uid, so the next tap sends a
        // fourth question.
        await(() -> !RecordLimiter.isQaLimitReached(uid(her)));
        truth.performClick();
        await(() -> server.imSentBy(uid(me)).size() == 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedGiftShown() throws Exception {
        // A type 4 message with a picture on the test server, a name and a price; the type 5
        // message after it shows her name followed by the got-gift text.
        ChatMessage gift = media(4, server.url() + "media/gift1.png");
        gift.setMedia_gift_name("玫瑰");
        gift.setMedia_gift_price(10);
        receive(uid(her), gift, null);
        receive(uid(her), media(5, null), null);
        // Both are stored before the chat opens, so the rows come from the database load.
        await(() -> stored().size() == 2);
        ChatActivity chat = openChat();
        assertEquals(chat.getString(R.string.chat_accept_tips) + "玫瑰", ((TextView) row(0, R.id.name)).getText().toString());
        assertEquals(chat.getString(R.string.chat_corns_tips) + "10", ((TextView) row(0, R.id.price)).getText().toString());
        assertEquals("Ann" + chat.getString(R.string.chat_got_gift), ((TextView) row(1, R.id.text)).getText().toString());
        // The gift's picture, faded in over the placeholder.
        final ImageView pic = (ImageView) row(0, R.id.pic);
        await(() -> pic.getDrawable() instanceof TransitionDrawable);
    }
}
