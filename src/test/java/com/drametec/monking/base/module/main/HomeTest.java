/*
 * Tests the home tab hosted in a bare FragmentActivity against the test server. The grid holds a
 * banner header, user cards and a footer, and the test checks paging on scroll, the radio marquee,
 * a hello button that sends once, and pull-to-refresh. The order matters: the scroll, pause and
 * refresh steps depend on the paging state left by earlier steps. pull() simulates the finger
 * gesture that starts a refresh.
 */
package com.drametec.monking.base.module.main;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.module.common.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTest {

    /** Drags the frame down and lets go, as a finger pulling to refresh. */
    private static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then moves from 120 to 700 in steps of 20 and up at 700: a 600 px drag.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void gridLoadsMoreRefreshesWithBannerMarqueeAndOneHello() throws Exception {
        long me = uid(signInWithIm("13900000001", 1));
        // Fourteen other users give the server more than one page, so a later scroll can load a
        // second page.
        for (int i = 0; i < 14; i++) server.createUser(null, "x", "U" + i, i % 2);
        server.addAdvert("活动", server.url() + "media/a.png", server.url() + "a.html");
        for (String line : new String[]{"一", "二", "三"}) server.addRadio(line);
        final ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        final HomeFragment home = host(tab, new HomeFragment());
        final RecyclerView grid = home.getView().findViewById(R.id.recyclerview);
        // onResume refreshes the empty grid: the banner, 12 users, the footer.
        awaitTicking(() -> home.users.size() == 12 && grid.getChildCount() > 2);
        // Fourteen items: the banner, 12 users and the footer.
        assertEquals(14, grid.getAdapter().getItemCount());

        // The banner's first child is its ViewPager, and that pager's first page is the advert.
        ViewPager pages = (ViewPager) ((ConvenientBanner) grid.getChildAt(0)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent web = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "a.html", web.getStringExtra("webview_url"));

        final ViewGroup marquee = home.getView().findViewById(R.id.marquee_view);
        awaitTicking(() -> marquee.getChildCount() == 3);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.ll_marquee).getVisibility());
        assertEquals("一", ((TextView) marquee.getChildAt(0)).getText().toString());
        // Two quick refreshes show their lines once.
        home.showRadioMessages(Arrays.asList("四", "五", "六"));
        home.showRadioMessages(Arrays.asList("四", "五", "六"));
        awaitTicking(() -> marquee.getChildCount() > 0);
        // Advancing 300 ms lets the marquee settle; 3 children and not 6 prove the duplicate call
        // added nothing.
        tick(300);
        assertEquals(3, marquee.getChildCount());
        assertEquals("四", ((TextView) marquee.getChildAt(0)).getText().toString());

        // Child 1 is the first user card, since child 0 is the banner.
        View hello = grid.getChildAt(1).findViewById(R.id.hello);
        hello.performClick();
        hello.performClick();
        // Two clicks still yield one message, sent to the first listed user.
        awaitTicking(() -> server.imSentBy(me).size() == 1);
        assertEquals(home.users.get(0).getUid(), server.imSentBy(me).get(0).get("to").getAsLong());
        assertEquals(home.getString(R.string.city_say_hellow_sucess), toast());
        // The click listener is removed after the first greeting, which is what blocks the second.
        assertFalse(grid.getChildAt(1).findViewById(R.id.hello).hasOnClickListeners());

        // The server refuses the next page, the session having expired meanwhile: no error is shown
        // (the last toast is still the greeting's).
        String token = UserSession.getToken();
        UserSession.setToken("expired");
        // Scrolling far down triggers the next-page request, which the server refuses for the
        // replaced token.
        awaitAnswered(() -> grid.scrollBy(0, 10000));
        tick(10);
        assertEquals(home.getString(R.string.city_say_hellow_sucess), toast());
        // The refused page adds nothing.
        assertEquals(12, home.users.size());
        // Signed in again, the same page is asked for; the app leaves before it comes, and is back.
        UserSession.setToken(token);
        // Backing up a little lets the next scroll reach the end again and ask for the page once
        // more.
        grid.scrollBy(0, -100);
        awaitAnswered(() -> {
            grid.scrollBy(0, 10000);
            // Pausing right after the request means the answer arrives while the screen is paused.
            tab.pause();
        });
        tab.resume();
        // After resume the held page is applied: 12 plus the 2 remaining users.
        awaitTicking(() -> home.users.size() == 14);
        grid.scrollToPosition(0);
        // Created after paging, this user is the newest, and a refresh lists it first.
        long newest = uid(server.createUser(null, "x", "New", 0));
        // Once the list is back at its top and the last refresh's header has closed.
        final View list = (View) grid.getParent().getParent();
        awaitTicking(() -> !grid.canScrollVertically(-1) && list.getTop() == 0);
        pull(home.getView().findViewById(R.id.ptr_classic_frame));
        awaitTicking(() -> home.users.get(0).getUid() == newest);
        // The refresh replaces the list with the first page instead of appending to it.
        assertEquals(12, home.users.size());
        // The refresh does not repeat the greeting.
        assertEquals(1, server.imSentBy(me).size());
    }
}
