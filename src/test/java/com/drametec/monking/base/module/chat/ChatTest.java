/*
 * Covers plain text chat and the system message list: receiving and sending through the relay,
 * unread counts per conversation, the bad-word filter, resending after the IM connection drops,
 * and deleting a conversation's last message. Each test starts from ChatBase's signed-in user and
 * checks the screen, the relay's record and the local database together.
 */
package com.drametec.monking.base.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drametec.monking.base.R;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.LogoutCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ChatBase {

    @Test
    public void systemMessagesListedAndPayNoticeOpensItsDialog() throws Exception {
        // A system message tagged gold as its pay value; its row later opens the pay dialog.
        receive(Constant.SYSTEM_UID, "金币不足，快去充值", "gold");
        await(() -> unread(Constant.SYSTEM_UID) == 1);

        controller = Robolectric.buildActivity(SystemMessageListActivity.class).setup();
        Activity a = controller.get();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        assertEquals(1, list.getChildCount());
        assertEquals("金币不足，快去充值", text(list.getChildAt(0), R.id.content));
        // Opening the system list marks its conversation as read.
        assertEquals(0, unread(Constant.SYSTEM_UID));

        list.getChildAt(0).findViewById(R.id.container).performClick();
        // The dialog's confirm starts the pay web screen, whose class name comes from a string
        // resource.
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
        // The relay record carries the peer's uid as text in to_id.
        assertEquals(uid(her) + "", sent(0).getTo_id());
        // Local state 1 is what a successful send leaves; the spinner is then hidden.
        await(() -> stored().get(0).getLocal_state() == 1);
        assertEquals("你好", rowText(0));
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.progress).getVisibility());
        // My own message leaves the conversation at 0 unread, not 1.
        assertEquals(0, unread(uid(her)));
    }

    @Test
    public void receivedAsOtherUserUpdatesConversationAndOpenChat() throws Exception {
        receive(uid(her), "在吗", null);
        await(() -> unread(uid(her)) == 1);

        openChat();
        assertEquals("在吗", rowText(0));
        // Opening the chat clears the count, and a message that arrives while it is open keeps it
        // at 0.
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
        // The filter refuses before anything is listed or relayed.
        assertEquals(controller.get().getString(R.string.toast_word_bad), toast());
        assertEquals(0, list().getChildCount());
        assertEquals(0, server.imSentBy(uid(me)).size());
    }

    @Test
    public void failedSendResent() throws Exception {
        openChat();
        final AtomicBoolean out = new AtomicBoolean();
        final AtomicReference<String> error = new AtomicReference<>();
        // Logging the IM client out locally makes the next send fail.
        AppMessageClientHolder.getClient().logoutForLocal(new LogoutCallBack() {
            @Override
            public void onSuccess() {
                out.set(true);
            }

            @Override
            public void onError(String reason) {
                error.set(reason);
            }
        });
        await(() -> {
            // An error from the logout fails the test immediately instead of waiting out the
            // await.
            if (error.get() != null) fail("IM logout failed: " + error.get());
            return out.get();
        });
        type("掉线了");
        // State 2 is what the failed send leaves, with the resend marker shown.
        await(() -> stored().get(0).getLocal_state() == 2);
        View resend = list().getChildAt(0).findViewById(R.id.error);
        assertEquals(View.VISIBLE, resend.getVisibility());

        // Signing in with IM again restores the session before the resend.
        signInWithIm(me);
        resend.performClick();
        await(() -> stored().get(0).getLocal_state() == 1);
        // Resending updates the same stored message instead of adding another. The relay's first
        // record is that message, because the failed attempt never reached it.
        assertEquals(1, stored().size());
        assertEquals("掉线了", sent(0).getContent());
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.error).getVisibility());
    }

    @Test
    public void deletingTheLastMessageDeletesTheConversation() throws Exception {
        receive(uid(her), "一条", null);
        await(() -> unread(uid(her)) == 1);
        ChatActivity chat = openChat();
        // A long press opens the message menu, whose first entry deletes.
        list().getChildAt(0).findViewById(R.id.content_container).performLongClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list_container)).getChildAt(0).performClick();
        assertEquals(chat.getString(R.string.chat_delete_message_sucess), toast());
        assertEquals(0, stored().size());
        // With its last message gone, the conversation row is removed too, and the chat closes.
        assertEquals(-1, unread(uid(her)));
        assertTrue(chat.isFinishing());
    }
}
