package com.drametec.monking.base.module.chat;

import com.drametec.monking.base.core.ActivityDataView;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;

import java.io.File;
import java.util.List;

/**
 * Contract between the chat screen and its presenter: ChatPresenter is what the screen calls,
 * ChatView is what the screen exposes.
 */
public interface ChatContract {
    interface ChatPresenter {
        List<ChatMessage> getMessages();

        void sendText(String text);

        void sendImage(String imagePath, int width, int height);

        void playAudio(String url, long messageId);

        void resendMessage(ChatMessage message);

        User getUser();

        void sendInputText();

        void sendAnswer(String answer);

        void sendQuestion(String question, String answers);

        void sendAudio(String path);

        void loadMessages();

        void markReadOnReceive();

        void reloadMessages(boolean received);

        void markReadOnOpen();

        /**
         * Kept apart from getMessages, which returns the whole message list shown.
         */
        List<ChatMessage> loadOlderMessages();
    }

    interface ChatView extends ActivityDataView<ChatPresenter> {

        String getInputText();

        void showMessages();

        void playAudioFile(File file, long messageId);

        boolean isBurnMode();

        void refreshMessages(boolean changed);
    }
}
