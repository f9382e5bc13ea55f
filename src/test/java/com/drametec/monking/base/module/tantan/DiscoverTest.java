/*
 * Drives the discover tab against the test server from ServerTest: each test signs in, seeds users
 * through server, hosts a DiscoverFragment in a bare FragmentActivity and waits for its pager to
 * create the wanted page. It then clicks that page's views and checks both the screen and the
 * server's records. The swipe test checks that a like greets exactly once and that a pass sends
 * nothing. The nearby test checks the distance text and a hello, then a refresh whose answer
 * arrives while the activity is paused.
 */
package com.drametec.monking.base.module.tantan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.module.main.DiscoverFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class DiscoverTest extends ServerTest {

    /** The discover tab's page of that class, once its pager made it. */
    private static <F extends Fragment> F page(Class<F> type) throws Exception {
        return page(Robolectric.buildActivity(FragmentActivity.class).setup(), type);
    }

    /** Like page(type), the tab put in the controller's activity. */
    private static <F extends Fragment> F page(ActivityController<FragmentActivity> controller, Class<F> type) throws Exception {
        // The pages are child fragments that the tab's pager creates after hosting, so they are
        // polled for instead of read at once; if two match, the last one in the manager's list is
        // returned.
        final DiscoverFragment discover = host(controller, new DiscoverFragment());
        // A one-slot array, because the lambda given to await can only capture effectively final
        // locals.
        final Object[] found = new Object[1];
        await(() -> {
            for (Fragment f : discover.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static int likes(long uid) {
        return server.user(uid).get("like_count").getAsInt();
    }

    @Test
    public void likeGreetsAndLikesOncePassSendsNothingAndTheDeckEnds() throws Exception {
        long me = uid(signInWithIm("13900000021", 0));
        long max = uid(server.createUser(null, "x", "Max", 1));
        long leo = uid(server.createUser(null, "x", "Leo", 1));
        final View tab = page(TanTanFragment.class).getView();
        final ViewGroup cards = tab.findViewById(R.id.swp_tantan_photo_id);
        // Max and Leo are the only other users, so there are two cards; the one at index 1, drawn
        // last, is Leo, the user created later.
        await(() -> cards.getChildCount() == 2);
        assertEquals("Leo", text(cards.getChildAt(1), R.id.tv_item_swipe_name_id));

        tab.findViewById(R.id.iv_tantan_like_id).performClick();
        // All three must hold together: Leo's card is gone, one like is recorded for him, and
        // exactly one message has been sent from me.
        awaitTicking(() -> cards.getChildCount() == 1 && likes(leo) == 1 && server.imSentBy(me).size() == 1);
        assertEquals(leo, server.imSentBy(me).get(0).get("to").getAsLong());

        tab.findViewById(R.id.iv_tantan_dislike_id).performClick();
        final View empty = tab.findViewById(R.id.ev_emptyview_id);
        awaitTicking(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(tab.getContext().getString(R.string.common_nomoreuserdata),
                ((TextView) ((ViewGroup) empty).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_bottom_view_id).getVisibility());
        // A like or greeting for Max would be a request of its own: give it time to arrive.
        Thread.sleep(300);
        // Max got the pass, so his count stays 0, and neither Leo's like nor the single message
        // was repeated.
        assertEquals(0, likes(max));
        assertEquals(1, likes(leo));
        assertEquals(1, server.imSentBy(me).size());
    }

    @Test
    public void nearbyListsDistancesAndSaysHello() throws Exception {
        long me = uid(signInWithIm("13900000022", 0));
        // 0.01 degrees of latitude is about 1.1 km, so Near at 39.91 shows 1.1km and Far at 40.0,
        // 0.10 degrees away, shows 11.1km; Nowhere is never given a location.
        server.locate(me, 39.90, 116.40);
        long near = uid(server.createUser(null, "x", "Near", 0));
        server.locate(near, 39.91, 116.40);
        server.locate(uid(server.createUser(null, "x", "Far", 0)), 40.0, 116.40);
        server.createUser(null, "x", "Nowhere", 0);
        final ActivityController<FragmentActivity> tab = Robolectric.buildActivity(FragmentActivity.class).setup();
        final CityFragment city = page(tab, CityFragment.class);
        final RecyclerView list = city.getView().findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() == 3);
        assertEquals("Near", text(list.getChildAt(0), R.id.name));
        assertEquals(city.getString(R.string.city_distance_to) + "1.1km", text(list.getChildAt(0), R.id.distance));
        assertEquals("Far", text(list.getChildAt(1), R.id.name));
        assertEquals(city.getString(R.string.city_distance_to) + "11.1km", text(list.getChildAt(1), R.id.distance));

        list.getChildAt(0).findViewById(R.id.hello).performClick();
        await(() -> server.imSentBy(me).size() == 1);
        assertEquals(near, server.imSentBy(me).get(0).get("to").getAsLong());
        assertEquals(city.getString(R.string.city_say_hellow_sucess), toast());
        assertEquals(city.getString(R.string.city_say_hellow_sucess), text(list.getChildAt(0), R.id.hello_text));

        // Refreshed as a pull does, then the app left before the answer came, and back.
        server.locate(uid(server.createUser(null, "x", "Next", 0)), 39.90, 116.40);
        // Next sits at my own position, so once the refresh lands it is the nearest user and moves
        // to row 0; the pause comes before the answer, and the wait after resume shows the answer
        // still reaches the list.
        awaitAnswered(() -> {
            city.onRefreshData();
            tab.pause();
        });
        tab.resume();
        await(() -> "Next".equals(text(list.getChildAt(0), R.id.name)));
    }
}
