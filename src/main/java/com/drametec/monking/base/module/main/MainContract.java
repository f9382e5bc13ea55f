/*
 * Pairs the conversation list view with its presenter: the presenter loads, refreshes and hands
 * out the conversations, and the view shows the list or redraws it.
 */
package com.drametec.monking.base.module.main;

import com.drametec.monking.base.core.FragmentDataView;
import com.drametec.monking.base.model.ChatConversation;

import java.util.List;

public class MainContract {

    interface View extends FragmentDataView<Presenter> {
        void showConversations();
        void refreshList();
    }

    interface Presenter {
        void loadConversations();
        void refreshConversations();
        List<ChatConversation> getConversations();
    }
}
