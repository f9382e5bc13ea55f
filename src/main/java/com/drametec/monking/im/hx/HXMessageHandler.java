/*
 * Static bridge between Hyphenate EMMessages and the app's ChatMessage model. Outgoing messages
 * are serialized with Gson into the text body of an EMMessage addressed to the receiver's id.
 * Incoming text bodies are parsed back, checked against the SDK sender and the logged-in user, and
 * saved through ChatHelper. Send results are written back as local_state through LiteOrm and
 * broadcast, like received batches, as RxBus events for the UI. The class keeps no state; login
 * status is read from AppMessageClientHolder.
 */
package com.drametec.monking.im.hx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.ConversationUpdateEvent;
import com.drametec.monking.base.event.MessageLoginError;
import com.drametec.monking.base.event.MessageReceivedEvent;
import com.drametec.monking.base.event.MessageSendEvent;
import com.drametec.monking.base.event.MessageStatusEvent;
import com.drametec.monking.base.event.MessageUnreadCountEvent;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.SendMessageCallBack;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.repository.ChatHelper;

import java.util.List;

/**
 * 环信消息处理
 */
public class HXMessageHandler {

    /**
     * Each text message in the batch is saved, then rings and shows a notification, even if
     * saveTextMessage discards it. Other message types are skipped. The three refresh events are
     * posted once per batch, even when nothing in it was text.
     */
    public static void dispatchReceived(final List<EMMessage> messages) {
        for (EMMessage msg : messages) {
            if (msg.getType() == EMMessage.Type.TXT) {
                LogLess.$d("receivce HX message: " + msg.getFrom() + "," + ((EMTextMessageBody)msg.getBody()).getMessage());
                saveTextMessage(msg);
                BizUtils.playRingtone();
                BizUtils.showNewMessageNotification(UserSession.getContext());
            }
        }
        RxBus.getInstance().post(new MessageReceivedEvent());
        RxBus.getInstance().post(new ConversationUpdateEvent());
        RxBus.getInstance().post(new MessageUnreadCountEvent());
    }

    public static void saveTextMessage(EMMessage msg) {
        String content = ((EMTextMessageBody)msg.getBody()).getMessage();
        // The body is the JSON written by sendMessage. A null result is caught by the check below,
        // but malformed JSON throws and is not caught here.
        ChatMessage message = new Gson().fromJson(content, ChatMessage.class);
        // The ids inside the JSON must match the SDK-level sender and the current user. For
        // example, from_id 42 passes only if msg.getFrom() is "42", so a body claiming another
        // sender is dropped.
        if (message == null
                || !String.valueOf(message.getFrom_id()).equals(msg.getFrom())
                || !String.valueOf(message.getTo_id()).equals(EMClient.getInstance().getCurrentUser())) {
            LogLess.$d("discard HX message with mismatched sender or receiver: " + msg.getFrom());
            return;
        }
        // The sender's own file path means nothing on this device.
        message.setLocal_media(null);
        // Passes false, whereas sendMessage passes true for its own outgoing copy.
        ChatHelper.saveMessage(message, false);
    }

    /**
     * Each delivery ack is logged and passed to handleStatus. Then one MessageReceivedEvent is
     * posted for the whole batch.
     */
    public static void dispatchStatus(final List<EMMessage> messages) {
        for (EMMessage msg : messages) {
            LogLess.$d("receivce HX status message: " + msg.getFrom() + "," + msg.toString());
            handleStatus(msg);
        }
        RxBus.getInstance().post(new MessageReceivedEvent());
    }

    public static void handleStatus(EMMessage msg) {
    }

    /**
     * alreadySaved separates a first send from a resend of a stored message. Only a first send is
     * saved, requests a delivery ack, gets the status callback and emits MessageSendEvent. Both
     * cases send through the SDK and post ConversationUpdateEvent.
     */
    public static void sendMessage(final ChatMessage message, final boolean alreadySaved) {
        if (!alreadySaved) {
            ChatHelper.saveMessage(message, true);
        }
        // HTML escaping is turned off, so characters such as < and = stay literal in the text body
        // the receiver parses.
        final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(message);
        LogLess.$d("send hx message: " + json+"from:"+message.getFrom_id()+", to:"+message.getTo_id());
        // The receiver's numeric id, as a string, is used as the Hyphenate username;
        // saveTextMessage checks the same mapping on arrival.
        EMMessage msg = EMMessage.createTxtSendMessage(json, ""+message.getTo_id());
        if (!alreadySaved) {
            msg.setDeliverAcked(true);
            msg.setMessageStatusCallback(new EMCallBack() {//消息发送回调
                @Override
                public void onSuccess() {
                    LogLess.$d("MessageStatusCallback.success:" + json);
                    // local_state becomes 1 on success and 2 on error, and each outcome is written
                    // back through LiteOrm's update.
                    message.setLocal_state(1);
                    DatabaseHolder.getLiteOrm().update(message);
                    MessageStatusEvent event = new MessageStatusEvent();
                    event.setSdk("hx");
                    event.setTo_id(message.getTo_id());
                    RxBus.getInstance().post(event);
                }

                @Override
                public void onError(int code, String error) {
                    // MessageLoginError is sent only while the client is not logged in.
                    if (!AppMessageClientHolder.getClient().isImLoginSuccess()) {
                        RxBus.getInstance().post(new MessageLoginError());
                    }
                    // The failed state is stored whether or not the client is logged in, and the
                    // event carries the SDK error code.
                    message.setLocal_state(2);
                    DatabaseHolder.getLiteOrm().update(message);
                    MessageStatusEvent event = new MessageStatusEvent();
                    event.setCode(code);
                    event.setSdk("hx");
                    event.setTo_id(message.getTo_id());
                    RxBus.getInstance().post(event);
                    LogLess.$d("MessageStatusCallback.error i:"+code+", s:"+error);
                }

                @Override
                public void onProgress(int progress, String status) {
                    LogLess.$d("MessageStatusCallback.progress i:"+progress+", s:"+status);
                }
            });
            MessageSendEvent event = new MessageSendEvent();
            event.setMessage(message);
            RxBus.getInstance().post(event);
        }
        // Sending happens after the callback is attached. On a resend no callback is set, so this
        // method never updates local_state for it.
        EMClient.getInstance().chatManager().sendMessage(msg);
        RxBus.getInstance().post(new ConversationUpdateEvent());
    }

    /**
     * Unlike sendMessage, nothing is stored, no delivery ack is requested and no bus events are
     * posted. callBack, which must be non-null, alone learns the result, and on failure it
     * receives only the error text.
     */
    public static void sendBurnMessage(ChatMessage message, final SendMessageCallBack callBack) {
        final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(message);
        LogLess.$d("send hx burn message: " + json + "from:" + message.getFrom_id() + ", to:" + message.getTo_id());
        EMMessage msg = EMMessage.createTxtSendMessage(json, "" + message.getTo_id());
        msg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                LogLess.$d("MessageStatusCallback.success:" + json);
                callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                LogLess.$d("MessageStatusCallback.error i:" + code + ", s:" + error);
                callBack.onError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
                LogLess.$d("MessageStatusCallback.progress i:" + progress + ", s:" + status);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(msg);
    }
}
