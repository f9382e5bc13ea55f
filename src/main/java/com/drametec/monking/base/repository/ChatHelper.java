/*
 * Builds outgoing chat messages from the signed-in user's session and stores sent or received
 * messages in the local database. It keeps one conversation row per peer up to date with the
 * latest message, peer profile, sort and unread count. createChatMessage fills the sender side,
 * the caller adds the recipient fields, and saveMessage or saveMessageWithOptions writes the
 * message and then its conversation. sendGreeting builds a message the same way and hands it to
 * the shared message client.
 */
package com.drametec.monking.base.repository;

import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.event.user.UserUpdateEvent;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.List;
import java.util.Random;

public class ChatHelper {

    /**
     * Only the sender fields, the peer gender and the time are set. The caller must fill To_id,
     * Local_to_name and Local_to_avatar before saving as sender, because saveMessageWithOptions
     * reads the peer from those fields.
     */
    public static ChatMessage createChatMessage() {
        ChatMessage message = new ChatMessage();
        message.setName(UserSession.getUser().getNickname());
        message.setAvatar(UserSession.getUser().getAvatar());
        message.setGender(UserSession.getUserGender());
        message.setLocal_to_gender(UserSession.getOppositeGender());
        message.setFrom_id(UserSession.getUserId() + "");
        message.setTime(System.currentTimeMillis());
        return message;
    }

    public static long saveMessage(ChatMessage message, boolean sender) {
        // Passes premium as false, so a received message counts as unread.
        return saveMessageWithOptions(message, sender, false);
    }

    public static long saveMessageWithOptions(ChatMessage message, boolean sender, boolean premium) {
        String to_id;
        String to_name;
        String to_avatar;
        int to_gender;

        // For a sent message the peer is the recipient, and for a received one it is the sender.
        // Sent messages, and premium received ones, are stored as already read.
        if (sender) {
            message.setLocal_read(1);
            to_id = message.getTo_id();
            to_name = message.getLocal_to_name();
            to_avatar = message.getLocal_to_avatar();
            to_gender = message.getLocal_to_gender();
        } else {
            if (premium) {
                message.setLocal_read(1);
            }
            to_id = message.getFrom_id();
            to_name = message.getName();
            to_avatar = message.getAvatar();
            to_gender = message.getGender();
        }

        if (message.getMedia_type() == 6 && sender) {
            // Long.parseLong throws NumberFormatException if to_id is null or not numeric, which
            // stops the method before anything is written.
            RecordLimiter.saveQaLimit(Long.parseLong(to_id));
        }
        if (message.is_answer() && !sender) {
            RecordLimiter.deleteQaLimit(Long.parseLong(to_id));
        }

        QueryBuilder queryBuilder = new QueryBuilder(ChatConversation.class);
        queryBuilder.whereEquals("user_id", to_id);
        List<ChatConversation> conversations = DatabaseHolder.getLiteOrm().query(queryBuilder);

        final ChatConversation conversation;

        // Only the first conversation matching user_id is reused. A new conversation starts with
        // just user_id set, and the fields below fill the rest.
        if (conversations != null && conversations.size() > 0) {
            conversation = conversations.get(0);
        } else {
            conversation = new ChatConversation();
            conversation.setUser_id(to_id);
        }

        conversation.setName(to_name);
        conversation.setAvatar(to_avatar);
        conversation.setGender(to_gender);

        // A burn message leaves the previous preview text in place, but the time and media fields
        // still change.
        if (!message.is_burn()) {
            conversation.setContent(message.getContent());
        }

        conversation.setTime(message.getTime());

        conversation.setMedia_type(message.getMedia_type());
        conversation.setMedia_content(message.getMedia_content());

        // The system peer always gets the system sort. For an incoming message from that peer,
        // UserUpdateEvent and AccountUpdateEvent are also handed on.
        if (String.valueOf(Constant.SYSTEM_UID).equals(to_id)) {
            conversation.setSort(Constant.CONVERSATION_SORT_SYSTEM);

            if (!sender) {
                com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserUpdateEvent());
                com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateEvent());
            }
        }

        long messageSaved = DatabaseHolder.getLiteOrm().save(message);
        LogLess.$d("message save id: " + messageSaved);

        // The conversation is saved only when the message save returns an id above 0; otherwise
        // its in-memory changes are never written. Example: a received, non-premium message on a
        // conversation with unread 3 saves it with unread 4.
        if (messageSaved > 0) {
            if (!sender && !premium) {
                conversation.setUnread(conversation.getUnread() + 1);
            }

            long conversationSaved = DatabaseHolder.getLiteOrm().save(conversation);
            LogLess.$d("conversation save id: " + conversationSaved);
        }

        // Returns LiteOrm's save result for the message, the same value that decides whether the
        // conversation is saved.
        return messageSaved;
    }


    /**
     * to_id, to_name and to_avatar become the recipient fields of the greeting. The default
     * hello string is replaced by a random accost entry. An empty accost array makes nextInt(0)
     * throw, which the catch swallows, so no greeting is sent.
     */
    public static void sendGreeting(long to_id, String to_avatar, String to_name) {

        try {
            String content = UserSession.getContext().getString(R.string.chat_message_hello);

            if (UserSession.getUser().getGender() == Constant.GENDER_MALE) {
                int length = UserSession.getDictionary().getAccost().length;
                content = UserSession.getDictionary().getAccost()[new Random().nextInt(length)];
            } else {
                int length = UserSession.getDictionary().getAccost().length;
                content = UserSession.getDictionary().getAccost()[new Random().nextInt(length)];
            }

            ChatMessage message = ChatHelper.createChatMessage();
            message.setContent(content);
            message.setTo_id(to_id + "");
            message.setLocal_to_name(to_name);
            message.setLocal_to_avatar(to_avatar);
            message.setMedia_type(0);

            // The message goes straight to the client with false; this helper does not call
            // saveMessage itself.
            AppMessageClientHolder.getClient().sendMessage(message, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
