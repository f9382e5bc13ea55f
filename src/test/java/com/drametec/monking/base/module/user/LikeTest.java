package com.drametec.monking.base.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.repository.UserRepository;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LikeTest extends ServerTest {

    /** Signed in as from, likes (or visits) each of to, as the profile screen does. */
    private static void as(JsonObject from, boolean visit, JsonObject... to) {
        // signIn changes the session on each call, so the caller must sign in again as the viewer
        // before opening a screen.
        signIn(from);
        for (JsonObject t : to) {
            // toBlocking().first() waits for each request, so all likes are stored, in order,
            // before any screen loads.
            UserRepository r = UserRepository.getInstance();
            (visit ? r.addVisitor(uid(t)) : r.likeUser(uid(t))).toBlocking().first();
        }
    }

    private static RecyclerView list(Activity a, int tab) {
        for (Fragment f : ((LikeActivity) a).getSupportFragmentManager().getFragments()) {
            // Each tab's fragment is told apart by its key_like_type argument, and the first
            // match's list is returned.
            if (f.getArguments().getInt("key_like_type") == tab) return f.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The names shown in a list (the footer row has none). */
    private static String names(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Only children the RecyclerView has laid out are read, so a long list yields just the
        // bound names, joined by single spaces.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_item_name_id);
            if (name != null) sb.append(name.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private static Activity open(JsonObject me) throws Exception {
        signIn(me);
        imLogin(me);
        return Robolectric.buildActivity(LikeActivity.class).setup().get();
    }

    @Test
    public void likeBack() throws Exception {
        JsonObject me = server.createUser("13900000001", "x", "Amy", 0);
        JsonObject tom = server.createUser("13900000002", "x", "Tom", 1);
        JsonObject max = server.createUser("13900000003", "x", "Max", 1);
        as(tom, false, me);
        as(max, false, me);
        final Activity a = open(me);
        // Max liked later than Tom, so he comes first, and Tom is the row at index 1 clicked
        // below.
        await(() -> names(list(a, 0)).equals("Max Tom"));
        list(a, 0).getChildAt(1).findViewById(R.id.iv_item_like_id).performClick();
        await(() -> server.imSentBy(uid(me)).size() == 1 && server.user(uid(tom)).get("like_count").getAsInt() == 1);
        assertEquals("" + uid(tom), server.imSentBy(uid(me)).get(0).get("to").getAsString());
        // Liking back also sends Tom a message, which RecordLimiter records as a recent hello.
        assertTrue(RecordLimiter.hasRecentHello(uid(tom)));
        // The row goes 100 ms after the server's answer, as the clock moves on.
        awaitTicking(() -> names(list(a, 0)).equals("Max") && names(list(a, 2)).equals("Tom") && names(list(a, 1)).equals("Tom"));
    }

    @Test
    public void unlike() throws Exception {
        JsonObject me = server.createUser("13900000011", "x", "Amy", 0);
        JsonObject tom = server.createUser("13900000012", "x", "Tom", 1);
        JsonObject max = server.createUser("13900000013", "x", "Max", 1);
        as(me, false, tom, max);
        final Activity a = open(me);
        // Max was liked last, so row 0 is Max; unliking him drops his count to 0 and removes his
        // row.
        await(() -> names(list(a, 1)).equals("Max Tom"));
        list(a, 1).getChildAt(0).findViewById(R.id.iv_item_like_id).performClick();
        await(() -> server.user(uid(max)).get("like_count").getAsInt() == 0);
        awaitTicking(() -> names(list(a, 1)).equals("Tom"));
    }

    @Test
    public void likeBackAfterLoadingMoreReloadsTheFirstPageAndClosingStopsPaging() throws Exception {
        JsonObject me = server.createUser("13900000031", "x", "Amy", 0);
        JsonObject tom = server.createUser("13900000032", "x", "Tom", 1);
        JsonObject[] liked = new JsonObject[13];
        for (int i = 0; i < liked.length; i++) liked[i] = server.createUser(null, "x", "Guy" + i, 1);
        as(tom, false, me);
        as(me, false, liked);
        signIn(me);
        imLogin(me);
        ActivityController<LikeActivity> screen = Robolectric.buildActivity(LikeActivity.class).setup();
        final Activity a = screen.get();
        final RecyclerView mine = list(a, 1);
        // 12 a page, and the footer row.
        await(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 13);
        // Scrolling to the end loads the thirteenth liked user, giving 13 rows plus the footer.
        mine.scrollBy(0, 10000);
        await(() -> mine.getAdapter().getItemCount() == 14);
        list(a, 0).getChildAt(0).findViewById(R.id.iv_item_like_id).performClick();
        awaitTicking(() -> names(list(a, 2)).equals("Tom"));
        // Liking back Tom puts him in tab 1 as well and reloads it from the first page: Tom is at
        // the top, and there are 13 items again (12 rows and the footer) instead of 15.
        awaitTicking(() -> names(mine).startsWith("Tom "));
        assertEquals(13, mine.getAdapter().getItemCount());

        // The next page, asked for just before the screen closes, is not added to it.
        awaitAnswered(() -> mine.scrollBy(0, 10000));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, mine.getAdapter().getItemCount());
    }

    @Test
    public void visitorsBehindVipGate() throws Exception {
        JsonObject me = server.createUser("13900000021", "x", "Bob", 1);
        JsonObject ann = server.createUser("13900000022", "x", "Ann", 0);
        JsonObject eve = server.createUser("13900000023", "x", "Eve", 0);
        as(ann, true, me);
        as(eve, true, me);
        signIn(me);
        final Activity a = Robolectric.buildActivity(VisitorListActivity.class).setup().get();
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        await(() -> grid.getChildCount() == 3);
        // Ann and Eve visited, and row 0 shows the female gender text.
        assertEquals(a.getString(R.string.regist_girl), ((TextView) grid.getChildAt(0).findViewById(R.id.gender)).getText());
        // A non-VIP man sees the list blurred under the gate, whose button opens the pay page.
        assertEquals(View.VISIBLE, a.findViewById(R.id.access_contain).getVisibility());
        a.findViewById(R.id.access_memeber).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        // The pay page is named by a string resource and given the account URL as webview_url.
        assertEquals(a.getString(R.string.class_activity_webview_pay), pay.getComponent().getClassName());
        assertEquals(AppUrls.getAccountUrl(), pay.getStringExtra("webview_url"));
    }
}
