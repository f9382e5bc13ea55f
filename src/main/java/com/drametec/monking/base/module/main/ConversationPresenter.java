/*
 * Keeps the conversation list read from the local database and tells its view when it is first
 * loaded or refreshed. loadConversations creates the list and must run first; refreshConversations
 * refills that same list in place, so a view holding it sees the new rows.
 */
package com.drametec.monking.base.module.main;

import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.model.ChatConversation;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;

public class ConversationPresenter implements MainContract.Presenter {

    private MainContract.View view;
    private List<ChatConversation> conversations;

    public ConversationPresenter(MainContract.View view) {
        this.view = view;
    }

    @Override
    public List<ChatConversation> getConversations() {
        return conversations;
    }

    @Override
    public void loadConversations() {
        conversations = queryConversations();
        view.showConversations();
    }

    @Override
    public void refreshConversations() {
        List<ChatConversation> newConversations = queryConversations();
        conversations.clear();
        conversations.addAll(newConversations);
        view.refreshList();
    }

    private List<ChatConversation> queryConversations() {
        QueryBuilder builder = new QueryBuilder(ChatConversation.class);
        // Ordered by sort ascending, then newest time first within equal sort values.
        builder.orderBy("sort").appendOrderDescBy("time");
        return DatabaseHolder.getLiteOrm().query(builder);
    }
}
