/*
 * Tests the conversation tab against relayed IM messages. Conversations are listed newest first,
 * with the latest text and an unread badge. Tapping a row opens the chat with that user, and a
 * long-press delete removes the row along with its locally stored messages.
 */
package com.drametec.monking.base.module.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.chat.ChatActivity;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConversationTest extends ServerTest {

    @Test
    public void listedWithUnreadThenOpenedAndDeleted() throws Exception {
        // The signed-in user must also be signed into IM, so that relayed messages reach the tab.
        long me = uid(signInWithIm("13900000011", 1));
        // These senders need no phone; they exist only as message sources.
        JsonObject ann = server.createUser(null, "x", "Ann", 0);
        JsonObject bea = server.createUser(null, "x", "Bea", 0);
        ConversationFragment tab = host(new ConversationFragment());
        // Before any message arrives, the empty view is shown.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.emptyView).getVisibility());

        relay(uid(ann), me, "hi");
        relay(uid(ann), me, "there");
        // The pause makes the third user's message strictly later, so the order of the two rows is
        // fixed.
        Thread.sleep(50);
        relay(uid(bea), me, "yo");
        final RecyclerView list = tab.getView().findViewById(R.id.recyclerview);
        // Two rows, because the first sender's two messages share one conversation; the newest
        // sender is first with one unread.
        await(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.badge).equals("1"));
        assertEquals("Bea", text(list.getChildAt(0), R.id.name));
        assertEquals("Ann", text(list.getChildAt(1), R.id.name));
        assertEquals("there", text(list.getChildAt(1), R.id.content));
        assertEquals("2", text(list.getChildAt(1), R.id.badge));

        // Tapping the older sender's row opens the chat with that user passed as the user extra.
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(uid(ann), ((User) chat.getSerializableExtra("user")).getUid());

        list.getChildAt(0).performLongClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list_container)).getChildAt(0).performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals("Ann", text(list.getChildAt(0), R.id.name));
        assertEquals(tab.getString(R.string.common_delete_sucess), toast());
        // Deleting also removes that sender's messages from the local database, where from_id is
        // stored as a string.
        assertTrue(DatabaseHolder.getLiteOrm().query(QueryBuilder.create(ChatMessage.class)
                .whereEquals("from_id", bea.get("uid").getAsString())).isEmpty());
    }
}
