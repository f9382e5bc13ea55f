/*
 * Robolectric tests that drive the profile screen, and the report screen it opens, against the
 * ServerTest server. They check both what the views show and what the server recorded: visitors,
 * like and reward counts, block state and reports. Before each test a fresh signed-in user and a
 * second user are created with numbered nicknames. Each test opens a profile through open(), taps
 * views and waits on conditions, because the screen's answers arrive asynchronously. Only one
 * activity lives at a time: its controller sits in a field, and open() and the @After method tear
 * the previous one down.
 */
package com.drametec.monking.base.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.BaseApplication;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.chat.ChatActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends ServerTest {

    /**
     * Static, so it keeps counting across JUnit's new instance per test: the first test run gets
     * Tom1 and Ann1, the next Tom2 and Ann2, so nicknames don't repeat within a run.
     */
    private static int n;
    private JsonObject me;
    private JsonObject her;
    private ActivityController<? extends Activity> controller;

    @Before
    public void users() {
        n++;
        // Only this user goes through signIn, so the session and its visits belong to me; her is
        // just a server record to look at.
        me = signIn(server.createUser(null, "x", "Tom" + n, 1));
        her = server.createUser(null, "x", "Ann" + n, 0);
    }

    @After
    public void close() {
        // Runs the activity through pause, stop and destroy in lifecycle order. The null check and
        // the reset below make repeated calls harmless, which matters because open() calls this
        // before every build and @After calls it again.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Opens the profile as the lists do, and waits for the server's copy. */
    private ProfileActivity open(JsonObject user) throws Exception {
        Intent intent = new Intent().putExtra("key_user", new Gson().fromJson(user, User.class));
        // Tears down an earlier profile, so a second open() in one test (open(me) after open(her))
        // leaves a single live activity.
        close();
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        final ProfileActivity a = (ProfileActivity) controller.get();
        // The users are fresh and hold no gifts, so this empty view is the signal relied on for
        // both one's own and another's profile.
        await(() -> a.findViewById(R.id.gift_empty).getVisibility() == View.VISIBLE);
        return a;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void otherProfileRecordsVisitAndOwnProfileDoesNot() throws Exception {
        ProfileActivity a = open(her);
        // Opening someone else's profile must leave my uid in her visitor list on the server.
        await(() -> server.visitors(uid(her)).contains(uid(me)));
        assertEquals("Ann" + n, text(a.getWindow().getDecorView(), R.id.name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabs_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_empty).getVisibility());
        a.findViewById(R.id.chat_tab_container).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(uid(her), ((User) chat.getSerializableExtra("user")).getUid());

        // Spoils the session's nickname, so the later check proves that opening one's own profile
        // refreshes the session user from the server.
        UserSession.getUser().setNickname("stale");
        a = open(me);
        assertEquals(View.GONE, a.findViewById(R.id.tabs_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.userself_empty).getVisibility());
        assertEquals("Tom" + n, UserSession.getUser().getNickname());
        // A visit would be its own request: give it time to arrive.
        Thread.sleep(300);
        assertTrue(server.visitors(uid(me)).isEmpty());
    }

    @Test
    public void likeAndUnlike() throws Exception {
        final ProfileActivity a = open(her);
        a.findViewById(R.id.like).performClick();
        // Selection is waited for before the counts are checked; each tap must move both the shown
        // like_num and the server's like_count, from 0 to 1 and back.
        await(() -> a.findViewById(R.id.like).isSelected());
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.like_num));
        assertEquals(1, server.user(uid(her)).get("like_count").getAsInt());
        a.findViewById(R.id.like).performClick();
        await(() -> !a.findViewById(R.id.like).isSelected());
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.like_num));
        assertEquals(0, server.user(uid(her)).get("like_count").getAsInt());
    }

    @Test
    public void likeAndUnlikeRefusedByTheServerChangeNothing() throws Exception {
        String token = UserSession.getToken();
        final ProfileActivity liking = open(her);
        // Signed in on another phone meanwhile: the server refuses this one's token.
        UserSession.setToken("expired");
        liking.findViewById(R.id.like).performClick();
        // The wait ends at whichever comes first, the screen finishing or the like turning on; the
        // checks then require the like off and the count still 0.
        await(() -> liking.isFinishing() || liking.findViewById(R.id.like).isSelected());
        assertFalse(liking.findViewById(R.id.like).isSelected());
        assertEquals("0", text(liking.getWindow().getDecorView(), R.id.like_num));

        UserSession.setToken(token);
        // Likes her with the working token straight through the repository, blocking on the first
        // result, so the second profile opens already liked with count 1.
        UserRepository.getInstance().likeUser(uid(her)).toBlocking().first();
        final ProfileActivity unliking = open(her);
        UserSession.setToken("expired");
        unliking.findViewById(R.id.like).performClick();
        await(() -> unliking.isFinishing() || !unliking.findViewById(R.id.like).isSelected());
        assertTrue(unliking.findViewById(R.id.like).isSelected());
        assertEquals("1", text(unliking.getWindow().getDecorView(), R.id.like_num));
    }

    @Test
    public void likeAnsweredAfterTheScreenClosedChangesNothing() throws Exception {
        final ProfileActivity a = open(her);
        // The server has taken the like; its answer is queued while the screen closes.
        awaitAnswered(() -> a.findViewById(R.id.like).performClick());
        close();
        // Only now does the main looper run the queued answer; the destroyed screen must still
        // show no like, a count of 0 and no toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.findViewById(R.id.like).isSelected());
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.like_num));
        assertNull(toast());
    }

    @Test
    public void blockAndUnblock() throws Exception {
        ProfileActivity a = open(her);
        // The top-right image opens the action menu; menu(0) takes its first item, which here
        // blocks her.
        a.findViewById(R.id.right_image).performClick();
        menu(0);
        await(() -> a.getString(R.string.chat_pop_black_success).equals(toast()));
        assertEquals(1, UserRepository.getInstance().checkBlocked(uid(her)).toBlocking().first().getData().getIs_block());
        a.findViewById(R.id.right_image).performClick();
        // Once she is blocked, the first item reads chat_black_pop instead, so the same menu(0)
        // below undoes the block and is_block goes back to 0.
        assertEquals(a.getString(R.string.chat_black_pop),
                ((TextView) ((ViewGroup) dialog().findViewById(R.id.item_content)).getChildAt(0)).getText().toString());
        dialog().dismiss();
        a.findViewById(R.id.right_image).performClick();
        menu(0);
        await(() -> a.getString(R.string.chat_pop_cancel_block).equals(toast()));
        assertEquals(0, UserRepository.getInstance().checkBlocked(uid(her)).toBlocking().first().getData().getIs_block());
    }

    @Test
    public void reportWithPicture() throws Exception {
        ProfileActivity p = open(her);
        p.findViewById(R.id.right_image).performClick();
        // The second menu item starts ReportActivity; its intent is caught here and replayed to
        // build that screen after the profile is closed.
        menu(1);
        Intent intent = shadowOf(p).getNextStartedActivity();
        close();
        controller = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        final ReportActivity a = (ReportActivity) controller.get();

        // Nothing answers where uploads go (a network error): no picture is taken.
        AppUrls.uploadHost = "127.0.0.1:1/upload";
        // Hands a picked image straight to onActivityResult under REQUEST_CODE_IMAGE, skipping the
        // picker.
        a.onActivityResult(Constant.REQUEST_CODE_IMAGE, Activity.RESULT_OK, picked(64, 48));
        await(() -> toast() != null);
        assertEquals(a.getString(R.string.common_server_error), toast());
        assertEquals(View.GONE, a.findViewById(R.id.image).getVisibility());

        // The second pick relies on this call pointing uploads back at the test server.
        BaseApplication.setServerHost(server.url());
        a.onActivityResult(Constant.REQUEST_CODE_IMAGE, Activity.RESULT_OK, picked(64, 48));
        await(() -> a.findViewById(R.id.image).getVisibility() == View.VISIBLE);
        type(a, R.id.content, "骚扰");
        a.findViewById(R.id.right_text).performClick();
        await(a::isFinishing);
        JsonObject report = server.reports().get(server.reports().size() - 1);
        assertEquals(uid(her), report.get("uid").getAsLong());
        assertEquals("骚扰", report.get("report_reason").getAsString());
        // The report's picture must resolve through uploaded(), tying the upload to the report.
        assertNotNull(uploaded(report.get("report_pic").getAsString()));
    }

    @Test
    public void smallGiftRefusedWithoutGoldAndSentWithGold() throws Exception {
        final ProfileActivity a = open(her);
        // With no gold the tap shows a tip dialog instead of sending, and her reward_count stays
        // 0.
        a.findViewById(R.id.small_gift).performClick();
        assertEquals(a.getString(R.string.gift_corn_tips2), ((TextView) dialog().findViewById(R.id.content)).getText().toString());
        dialog().dismiss();
        assertEquals(0, server.user(uid(her)).get("reward_count").getAsInt());

        // The credit is made on the server only; copying the fetched account into UserSession lets
        // the screen see it. The wait below expects one small gift to leave gold at 1.
        server.credit(uid(me), 2, 0, 0);
        UserSession.setAccountInfo(UserRepository.getInstance().getAccount().toBlocking().first().getData());
        a.findViewById(R.id.small_gift).performClick();
        await(() -> UserSession.getAccountInfo().getGold() == 1);
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.small_gift_num));
        assertEquals(1, server.user(uid(her)).get("reward_count").getAsInt());
    }

    @Test
    public void nextUserIsAnotherUser() throws Exception {
        final ProfileActivity a = open(server.user(Constant.SYSTEM_KEFU_UID));
        a.findViewById(R.id.changeuser_tab_container).performClick();
        // The wait ends once the latest dialog is no longer showing.
        await(() -> !dialog().isShowing());
        String name = text(a.getWindow().getDecorView(), R.id.name);
        assertNotEquals("官方客服", name);
        assertNotEquals("Tom" + n, name);
        // Since n keeps rising, users created by earlier tests in this run can come up too.
        assertTrue(name.startsWith("Ann") || name.startsWith("Tom"));
    }
}
