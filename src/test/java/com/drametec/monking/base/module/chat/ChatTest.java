package com.drametec.monking.base.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.HXLoginCallBack;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ServerTest {

    private JsonObject me;
    private JsonObject her;
    private ActivityController<? extends Activity> controller;

    /** Signs in and logs in to the IM relay, as the login and main screens do. */
    @Before
    public void signIn() throws Exception {
        me = server.createUser("13700000001", "x", "Tom", 1);
        her = server.createUser("13700000002", "x", "Ann", 0);
        UserSession.setToken(me.get("token").getAsString());
        UserSession.setUserId(uid(me));
        UserSession.setUser(new Gson().fromJson(me, User.class));
        DatabaseHolder.release();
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
}
