/*
 * Shared fixture for the chat tests. Before each test, one user is created and signed in with the
 * IM relay as me, and a second user, her, is only created. Tests open ChatActivity with her as the
 * peer, push messages to me through the server's relay, read back what the relay carried from me,
 * and inspect the local LiteOrm database. The screen's controller is kept in a field so the @After
 * method can tear it down.
 */
package com.drametec.monking.base.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Chat tests' users (me, signed in and logged in to the IM relay; her) and their steps. */
public abstract class ChatBase extends ServerTest {

    protected JsonObject me;
    protected JsonObject her;
    protected ActivityController<? extends Activity> controller;

    /** Signs in and logs in to the IM relay, as the login and main screens do. */
    @Before
    public void users() throws Exception {
        // me holds what signInWithIm returned, not the JSON from createUser; her stays as created
        // until a test swaps the two.
        me = signInWithIm(server.createUser("13700000001", "x", "Tom", 1));
        her = server.createUser("13700000002", "x", "Ann", 0);
    }

    @After
    public void close() {
        // Pause, stop and destroy run in order, so the chat's own teardown finishes before the
        // next test starts; the null check covers tests that never opened a screen.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** A text from another user, delivered to me through the relay. */
    protected void receive(long from, String content, String pay) {
        ChatMessage m = new ChatMessage();
        m.setContent(content);
        receive(from, m, pay);
    }

    /** A message from another user, delivered to me through the relay. */
    protected void receive(long from, ChatMessage m, String pay) {
        // Always addressed to me, whoever the sender is; pay is passed through unchanged and is
        // null everywhere except the system pay notice.
        relay(from, uid(me), m, pay);
    }

    /**
     * Every stored message, from all conversations, with no filter.
     */
    protected List<ChatMessage> stored() {
        return DatabaseHolder.getLiteOrm().query(ChatMessage.class);
    }

    /** Runs the main looper's delayed work too (the list refreshes 200 ms after a change). */
    protected static void settle() {
        // One second is well past that 200 ms delay, so a single call leaves the list up to date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected ChatActivity openChat() {
        // Her JSON becomes the User extra that the chat takes as its peer.
        Intent intent = new Intent().putExtra("user", new Gson().fromJson(her, User.class));
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        settle();
        return (ChatActivity) controller.get();
    }

    protected RecyclerView list() {
        settle();
        return controller.get().findViewById(R.id.recyclerview);
    }

    protected String rowText(int position) {
        // getChildAt counts laid-out child views, so position here is a child index and not an
        // adapter position.
        return text(list().getChildAt(position), R.id.content);
    }

    protected void type(String text) {
        type(controller.get(), R.id.control_common_edit, text);
        controller.get().findViewById(R.id.control_common_send).performClick();
    }

    /** What the relay carried from me, as the app sent it. */
    protected ChatMessage sent(int i) {
        // Each relay record is a JSON object whose text field holds the message as the app
        // serialized it; i is the record's index, 0 for the first.
        return new Gson().fromJson(server.imSentBy(uid(me)).get(i).get("text").getAsString(), ChatMessage.class);
    }

    /** The conversation's unread count, -1 before it exists. */
    protected int unread(long peer) {
        List<ChatConversation> c = DatabaseHolder.getLiteOrm().query(QueryBuilder.create(ChatConversation.class)
                .whereEquals("user_id", peer + ""));
        return c.isEmpty() ? -1 : c.get(0).getUnread();
    }
}
