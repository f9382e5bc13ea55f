/*
 * Robolectric tests that drive the gift screens against the test server inherited from ServerTest.
 * Before each test, users() creates a sender and a receiver and signs in as the sender. Each test
 * then credits gold and opens a screen through open(), which puts the account into UserSession and
 * the receiver into the intent before the activity is built. The tests click list rows and dialog
 * buttons and check the results on both sides: labels, started intents, toasts, the IM messages
 * the server recorded, and the trades it returns. The shared controller field lets close() tear
 * down whatever screen a test left open.
 */
package com.drametec.monking.base.module.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.GiftTrade;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.GiftRepository;
import com.drametec.monking.base.repository.UserRepository;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GiftTest extends ServerTest {

    private JsonObject me;
    private JsonObject her;
    /**
     * Set by open() and by closedGiftListsTakeNoLateAnswer; that test nulls it after destroying a
     * screen itself, so close() does not destroy the same screen twice.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void users() {
        me = server.createUser("13900000001", "x", "Tom", 1);
        her = server.createUser("13900000002", "x", "Ann", 0);
        signIn(me);
    }

    /** Destroys the screen so it stops hearing gift events. */
    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Loads my account as the main screen does, opens the screen for her and waits for the gifts. */
    private Activity open(Class<? extends Activity> type) throws Exception {
        // Blocking on the first emission means the gold just credited is already in the session
        // before setup() runs the screen's lifecycle, so the gold label can show it.
        UserSession.setAccountInfo(UserRepository.getInstance().getAccount().toBlocking().first().getData());
        // The receiver goes in as a User built from the server's JSON for her, under the key the
        // gift screens read.
        Intent intent = new Intent().putExtra("key_gift_receiver", new Gson().fromJson(her, User.class));
        controller = Robolectric.buildActivity(type, intent).setup();
        final Activity a = controller.get();
        // getChildCount counts laid-out rows, not adapter items, so this waits until rows exist
        // for pick() and getChildAt to find.
        await(() -> list(a).getChildCount() > 0);
        return a;
    }

    private RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    private void pick(Activity a, int position) {
        // The position indexes attached children, which match adapter positions only while the
        // list sits at its top.
        list(a).getChildAt(position).performClick();
    }

    private String dialogText(int id) {
        // The text comes from the most recently shown dialog, so call this only after a click has
        // opened one.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    @Test
    public void sendGiftFromShop() throws Exception {
        server.credit(uid(me), 100, 0, 0);
        imLogin(me);
        final Activity shop = open(GiftShopActivity.class);
        String gold = shop.getString(R.string.gift_corn_remain);
        // The label is the resource prefix joined to the number; with 100 credited it reads prefix
        // + "100".
        assertEquals(gold + 100, text(shop.getWindow().getDecorView(), R.id.gold));
        assertEquals("玫瑰", text(list(shop).getChildAt(0), R.id.name));
        pick(shop, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        // Going from 100 to 90 means the first gift costs 10 gold; the condition also waits for
        // the server to record the IM message, since both happen asynchronously after the click.
        await(() -> text(shop.getWindow().getDecorView(), R.id.gold).equals(gold + 90) && !server.imSentBy(uid(me)).isEmpty());
        assertTrue(shop.isFinishing());
        // The IM message body is itself JSON, so it is parsed a second time to read the gift
        // fields.
        JsonObject message = new Gson().fromJson(server.imSentBy(uid(me)).get(0).get("text").getAsString(), JsonObject.class);
        assertEquals(4, message.get("media_type").getAsInt());
        assertEquals("玫瑰", message.get("media_gift_name").getAsString());
        // The server records the recipient as a string, hence her uid is concatenated with "".
        assertEquals(uid(her) + "", server.imSentBy(uid(me)).get(0).get("to").getAsString());
    }

    @Test
    public void tooLittleGoldShowsTopUp() throws Exception {
        server.credit(uid(me), 30, 0, 0);
        Activity shop = open(GiftShopActivity.class);
        // With only 30 gold, choosing the second gift brings up the top-up prompt instead of the
        // send dialog.
        pick(shop, 1);
        assertEquals(shop.getString(R.string.gift_corn_tips2), dialogText(R.id.content));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent pay = shadowOf(shop).getNextStartedActivity();
        // The pay screen's class name is held in a string resource, and its URL extra must be the
        // account page.
        assertEquals(shop.getString(R.string.class_activity_webview_pay), pay.getComponent().getClassName());
        assertEquals(AppUrls.getAccountUrl(), pay.getStringExtra("webview_url"));
    }

    @Test
    public void vipGiftRefusedToNonVip() throws Exception {
        // 500 gold rules out a shortage, so the dialog can only come from the missing VIP status.
        server.credit(uid(me), 500, 0, 0);
        Activity shop = open(GiftShopActivity.class);
        pick(shop, 2);
        assertEquals(shop.getString(R.string.gift_corn_tips3), dialogText(R.id.content));
        assertEquals(shop.getString(R.string.chat_open_vipmember), dialogText(R.id.confirm));
    }

    @Test
    public void resendGiftSheGot() throws Exception {
        JsonObject him = server.createUser("13900000003", "x", "Max", 1);
        server.credit(uid(him), 20, 0, 0);
        signIn(him);
        // A third user gives her gifts first; waiting for the answer before signing back in keeps
        // the gift under his session.
        GiftRepository.getInstance().giveGift(2, 1, uid(her)).toBlocking().first();
        signIn(me);
        server.credit(uid(me), 10, 0, 0);
        Activity gifts = open(GiftShopForUserActivity.class);
        // X2 is the count she received from the third user; sending one more below must raise the
        // first trade's count to 3.
        assertEquals("X2", text(list(gifts).getChildAt(0), R.id.num));
        pick(gifts, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        await(() -> gifts.getString(R.string.gift_send_sucess).equals(toast()));
        List<GiftTrade> got = GiftRepository.getInstance().getGiftTrades(0, uid(her), 1, 10).toBlocking().first().getData();
        assertEquals(3, got.get(0).getNum());
    }

    @Test
    public void closedGiftListsTakeNoLateAnswer() throws Exception {
        JsonObject him = server.createUser("13900000005", "x", "Sam", 1);
        server.credit(uid(him), 20, 0, 0);
        signIn(him);
        GiftRepository.getInstance().giveGift(1, 1, uid(me)).toBlocking().first();
        GiftRepository.getInstance().giveGift(1, 1, uid(her)).toBlocking().first();
        signIn(me);
        // My gift list refreshed as a pull does, then closed before the answer is taken.
        Activity gifts = open(GiftListActivity.class);
        RecyclerView received = list(gifts);
        RecyclerView.Adapter shown = received.getAdapter();
        final GiftListFragment fragment = (GiftListFragment) ((FragmentActivity) gifts).getSupportFragmentManager().getFragments().get(0);
        // Refreshing through the fragment asks the server again while the first screen is still
        // alive.
        awaitAnswered(() -> fragment.onRefreshData());
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        // The same adapter object shows that the answer arriving after destroy was not applied to
        // the list.
        assertSame(shown, received.getAdapter());
        // Her gifts' screen, closed before the answer to the request it makes on opening is taken.
        final Intent forHer = new Intent().putExtra("key_gift_receiver", new Gson().fromJson(her, User.class));
        // Only create() runs, so the screen's opening request is made but the screen never goes
        // further than created.
        awaitAnswered(() -> controller = Robolectric.buildActivity(GiftShopForUserActivity.class, forHer).create());
        RecyclerView trades = list(controller.get());
        controller.destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        // Still no adapter after idling shows that the late answer was dropped once the screen was
        // destroyed.
        assertNull(trades.getAdapter());
    }

    @Test
    public void receivedGiftsListed() throws Exception {
        JsonObject him = server.createUser("13900000004", "x", "Leo", 1);
        server.credit(uid(him), 10, 0, 0);
        signIn(him);
        GiftRepository.getInstance().giveGift(1, 1, uid(me)).toBlocking().first();
        signIn(me);
        Activity gifts = open(GiftListActivity.class);
        assertEquals(2, list(gifts).getAdapter().getItemCount()); // the gift and the footer row
        assertEquals("Leo", text(list(gifts).getChildAt(0), R.id.user_name));
        // Tapping a row's container opens the giver's profile, with the giver's User in the
        // key_user extra.
        list(gifts).getChildAt(0).findViewById(R.id.container).performClick();
        Intent profile = shadowOf(gifts).getNextStartedActivity();
        assertEquals(uid(him), ((User) profile.getSerializableExtra("key_user")).getUid());
    }
}
