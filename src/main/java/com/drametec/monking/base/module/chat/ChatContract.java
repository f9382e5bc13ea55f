package com.drametec.monking.base.module.chat;

import com.drametec.monking.base.core.ActivityDataView;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;

import java.io.File;
import java.util.List;

/**
 * Contract between the chat screen and its presenter. The names are swapped: ChatView is what the
 * screen calls (the presenter), ChatPresenter is what the screen exposes.
 */
public interface ChatContract {
    interface ChatView {
        List<ChatMessage> getMessages();

        void showMessage(String message);

        void showImage(String imagePath, int width, int height);

        void showAudioMessage(String path, long duration);

        void addMessage(ChatMessage message);

        User getCurrentUser();

        void dismissDialog();

        void showNotice(String notice);

        void showError(String title, String description);

        void showTip(String content);

        void showEmpty();

        void hideKeyboard();

        void setLoading(boolean loading);

        void scrollToBottom();

        /**
         * Kept apart from getMessages, which returns the whole message list.
         */
        List<ChatMessage> getUnreadMessages();
    }

    interface ChatPresenter extends ActivityDataView<ChatView> {

        String getSessionId();

        void cancelSend();

        void sendFile(File file, long duration);

        boolean isRecording();

        void setSendEnabled(boolean sendEnabled);
    }
}
