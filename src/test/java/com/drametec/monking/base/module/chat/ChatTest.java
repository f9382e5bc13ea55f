package com.drametec.monking.base.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.event.ConversationUpdateEvent;
import com.drametec.monking.base.im.HXLoginCallBack;
import com.drametec.monking.base.im.LogoutCallBack;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.zallavex.lesscode.a.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscription;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ServerTest {

    private JsonObject me;
    private JsonObject her;
    private ActivityController<? extends Activity> controller;

    /** Signs in and logs in to the IM relay, as the login and main screens do. */
    @Before
    public void users() throws Exception {
        me = signIn(server.createUser("13700000001", "x", "Tom", 1));
        her = server.createUser("13700000002", "x", "Ann", 0);
        DatabaseHolder.release();
        imLogin();
    }

    private void imLogin() throws Exception {
        final boolean[] in = new boolean[1];
        AppMessageClientHolder.getClient().loginForHX(uid(me) + "", me.get("hx_sign").getAsString(), new HXLoginCallBack() {
            @Override
            public void onSuccess() {
                AppMessageClientHolder.getClient().registMessageClient();
                in[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        await(() -> in[0]);
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static long uid(JsonObject user) {
        return user.get("uid").getAsLong();
    }

    /** A message from another user as their app sends it, delivered through the relay. */
    private void receive(long from, String content, String pay) {
        ChatMessage m = new ChatMessage();
        m.setFrom_id(from + "");
        m.setTo_id(uid(me) + "");
        m.setName(server.user(from).get("nickname").getAsString());
        m.setContent(content);
        m.setTime(System.currentTimeMillis());
        JsonObject json = new Gson().toJsonTree(m).getAsJsonObject();
        json.addProperty("pay", pay);
        server.sendIm(from, uid(me), json.toString());
    }

    private List<ChatMessage> stored() {
        return DatabaseHolder.getLiteOrm().query(ChatMessage.class);
    }

    /** Runs the main looper's delayed work too (the list refreshes 200 ms after a change). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ChatActivity openChat() {
        Intent intent = new Intent().putExtra("user", new Gson().fromJson(her, User.class));
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        settle();
        return (ChatActivity) controller.get();
    }

    private RecyclerView list() {
        settle();
        return (RecyclerView) controller.get().findViewById(R.id.recyclerview);
    }

    private String rowText(int position) {
        return ((TextView) list().getChildAt(position).findViewById(R.id.content)).getText().toString();
    }

    private void type(String text) {
        ((EditText) controller.get().findViewById(R.id.control_common_edit)).setText(text);
        controller.get().findViewById(R.id.control_common_send).performClick();
    }

    /** What the relay carried from me, as the app sent it. */
    private ChatMessage sent(int i) {
        return new Gson().fromJson(server.imSentBy(uid(me)).get(i).get("text").getAsString(), ChatMessage.class);
    }

    /** The conversation's unread count, -1 before it exists. */
    private int unread(long peer) {
        List<ChatConversation> c = DatabaseHolder.getLiteOrm().query(QueryBuilder.create(ChatConversation.class)
                .whereEquals("user_id", peer + ""));
        return c.isEmpty() ? -1 : c.get(0).getUnread();
    }

    @Test
    public void systemMessagesListedAndPayNoticeOpensItsDialog() throws Exception {
        receive(10000, "金币不足，快去充值", "gold");
        await(() -> unread(10000) == 1);

        controller = Robolectric.buildActivity(SystemMessageListActivity.class).setup();
        Activity a = controller.get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        assertEquals(1, list.getChildCount());
        assertEquals("金币不足，快去充值", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals(0, unread(10000));

        list.getChildAt(0).findViewById(R.id.container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getString(R.string.class_activity_webview_pay), pay.getComponent().getClassName());
    }

    @Test
    public void sendTextRelayed() throws Exception {
        openChat();
        type("你好");
        await(() -> server.imSentBy(uid(me)).size() == 1);
        assertEquals("你好", sent(0).getContent());
        assertEquals(uid(her) + "", sent(0).getTo_id());
        await(() -> stored().get(0).getLocal_state() == 1);
        assertEquals("你好", rowText(0));
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.progress).getVisibility());
        assertEquals(0, unread(uid(her)));
    }

    @Test
    public void receivedAsOtherUserUpdatesConversationAndOpenChat() throws Exception {
        final int[] updates = new int[1];
        Subscription s = a_2.a(ConversationUpdateEvent.class, e -> updates[0]++);
        receive(uid(her), "在吗", null);
        await(() -> unread(uid(her)) == 1 && updates[0] > 0);
        s.unsubscribe();

        openChat();
        assertEquals("在吗", rowText(0));
        assertEquals(0, unread(uid(her)));
        receive(uid(her), "看到回我", null);
        await(() -> list().getChildCount() == 2);
        assertEquals("看到回我", rowText(1));
        assertEquals(0, unread(uid(her)));
    }

    @Test
    public void badWordRefused() throws Exception {
        openChat();
        type("加我微信");
        assertEquals(controller.get().getString(R.string.toast_word_bad), toast());
        assertEquals(0, list().getChildCount());
        assertEquals(0, server.imSentBy(uid(me)).size());
    }

    @Test
    public void failedSendResent() throws Exception {
        openChat();
        final boolean[] out = new boolean[1];
        AppMessageClientHolder.getClient().logoutForLocal(new LogoutCallBack() {
            @Override
            public void onSuccess() {
                out[0] = true;
            }

            @Override
            public void onError(String reason) {
            }
        });
        await(() -> out[0]);
        type("掉线了");
        await(() -> stored().get(0).getLocal_state() == 2);
        View error = list().getChildAt(0).findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());

        imLogin();
        error.performClick();
        await(() -> stored().get(0).getLocal_state() == 1);
        assertEquals(1, stored().size());
        assertEquals("掉线了", sent(0).getContent());
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.error).getVisibility());
    }

    @Test
    public void deletingTheLastMessageDeletesTheConversation() throws Exception {
        receive(uid(her), "一条", null);
        await(() -> unread(uid(her)) == 1);
        ChatActivity chat = openChat();
        list().getChildAt(0).findViewById(R.id.content_container).performLongClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list_container)).getChildAt(0).performClick();
        assertEquals(chat.getString(R.string.chat_delete_message_sucess), toast());
        assertEquals(0, stored().size());
        assertEquals(-1, unread(uid(her)));
        assertTrue(chat.isFinishing());
    }
}
