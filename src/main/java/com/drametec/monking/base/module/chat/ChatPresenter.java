/*
 * Keeps the in-memory message list for a one-to-one chat and drives the screen through
 * ChatContract.ChatView. Stored messages come from the local database in pages of PAGE_SIZE,
 * oldest first. The same list is handed to the view, so every add or replace here is followed by
 * markMessageTimes and a view refresh. Texts go straight to the IM client. Pictures and voice
 * first get an upload token from the app server, upload the local file and only then go out with
 * the resulting URL. setUser must be called before any load, send or mark call, since those read
 * the user's uid.
 */
package com.drametec.monking.base.module.chat;

import android.os.Handler;
import android.os.Looper;

import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.MessageUnreadCountEvent;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.SendMessageCallBack;
import com.drametec.monking.base.media.AudioDurationUtils;
import com.drametec.monking.base.media.AudioFileUtils;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.json.Data;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Presenter of the chat screen.
 * The list shows the conversation with one user from the local database, plus the messages that
 * are never stored there: burn messages, and pictures and voice still uploading.
 */
public class ChatPresenter implements ChatContract.ChatPresenter {

    /**
     * Number of stored messages fetched per page by page(); a first load or a step back in history
     * shows at most this many.
     */
    private static final int PAGE_SIZE = 20;

    private final ChatContract.ChatView view;
    /**
     * Messages shown, oldest first. The list is final and shared with the view, so reloads clear
     * and refill it rather than replace it.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /** Upload key of each picture or voice message not uploaded yet, for a resend. */
    private final Map<ChatMessage, String> uploads = new HashMap<>();
    /**
     * Peer of this chat. It is null until setUser, and create, query and markRead dereference it.
     */
    private User user;

    public ChatPresenter(ChatContract.ChatView view) {
        this.view = view;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public List<ChatMessage> getMessages() {
        return messages;
    }

    @Override
    public User getUser() {
        return user;
    }

    /** First load: the newest page, then the screen creates its adapter. */
    @Override
    public void loadMessages() {
        // Long.MAX_VALUE as the bound takes every stored message, so page keeps the newest
        // PAGE_SIZE of the whole conversation.
        messages.addAll(page(Long.MAX_VALUE));
        BizUtils.markMessageTimes(messages);
        view.showMessages();
    }

    /** The chat is open: the user's messages count as read. */
    @Override
    public void markReadOnOpen() {
        markRead();
    }

    /** A message arrived while the chat is open: it counts as read. */
    @Override
    public void markReadOnReceive() {
        // Same work as on open. markRead posts an event only when a row changed, so calling it for
        // every received message does nothing extra when all is already read.
        markRead();
    }

    /** The page before the first message shown, oldest first. */
    @Override
    public List<ChatMessage> loadOlderMessages() {
        // The strict "<" bound means the oldest shown message isn't fetched again. An empty list
        // falls back to the newest page. Nothing is added to messages here; the page is only
        // returned.
        return page(messages.isEmpty() ? Long.MAX_VALUE : messages.get(0).getTime());
    }

    /** Reloads from the first message shown on, keeping the messages not stored and the opened burn ones. */
    @Override
    public void reloadMessages(boolean received) {
        // With ">=" the query takes every stored row from the oldest shown message up to now.
        // Messages stored since the last load join the list, and nothing older than what is shown
        // is fetched.
        List<ChatMessage> rows = messages.isEmpty() ? page(Long.MAX_VALUE) : query(">=", messages.get(0).getTime());
        for (ChatMessage old : messages) {
            // _id 0 marks a message that never reached the database (burn, or a picture or voice
            // still uploading). The query can't return it, so the old object is carried over.
            if (old.get_id() == 0) {
                rows.add(old);
            }
            for (ChatMessage row : rows) {
                // local_show_fire exists only on the in-memory object. An opened burn message is
                // matched to its fresh row by _id and the flag is copied across; this costs rows ×
                // old messages comparisons.
                if (row.get_id() == old.get_id() && old.isLocal_show_fire()) {
                    row.setLocal_show_fire(true);
                }
            }
        }
        // Puts the carried-over messages into place by time. Collections.sort is stable, so
        // equal-time rows keep the query's time, _id order and carried-over ones follow them.
        Collections.sort(rows, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage a, ChatMessage b) {
                return a.getTime() < b.getTime() ? -1 : a.getTime() > b.getTime() ? 1 : 0;
            }
        });
        messages.clear();
        messages.addAll(rows);
        BizUtils.markMessageTimes(messages);
        view.refreshMessages(true);
    }

    /** Sends the text in the input box (burn in burn mode). */
    @Override
    public void sendInputText() {
        // Burn mode is read at send time, so toggling it later doesn't change a message already
        // sent.
        ChatMessage message = create(0, view.getInputText());
        message.setIs_burn(view.isBurnMode());
        send(message);
    }

    /** Sends a text. */
    @Override
    public void sendText(String text) {
        send(create(0, text));
    }

    /** Sends the answer to a question of the other user, which clears the question limit on their side. */
    @Override
    public void sendAnswer(String answer) {
        ChatMessage message = create(0, answer);
        message.setIs_answer(true);
        send(message);
    }

    /** Sends a truth question with its answers joined by "<br/>". */
    @Override
    public void sendQuestion(String question, String answers) {
        // The question is the content and the answers travel in media_answers; local_show_qa is
        // set on the sender's own copy.
        ChatMessage message = create(6, question);
        message.setMedia_answers(answers);
        message.setLocal_show_qa(true);
        send(message);
    }

    /** Sends a picture: uploaded under a key naming its size, then sent with its URL. */
    @Override
    public void sendImage(String path, int width, int height) {
        // media() puts the message on screen with its local file first, so it is visible while the
        // token request and upload run.
        upload(media(Constant.MEDIA_TYPE_IMAGE, path), BizUtils.buildImagePath(width, height));
    }

    /** Sends a recording: uploaded under a key naming its length, then sent with its URL. */
    @Override
    public void sendAudio(String path) {
        // The key is computed once here and kept in uploads, so a resend reuses the same key.
        upload(media(Constant.MEDIA_TYPE_AUDIO, path), BizUtils.buildAudioPath(AudioDurationUtils.getDuration(path)));
    }

    /** Plays a received voice message: from the cache, else downloaded first. */
    @Override
    public void playAudio(final String url, final long messageId) {
        // The package name is the cache directory for both the lookup and the download, so a
        // finished download is found by the same getAudioFile call.
        final String dir = UserSession.getPackageName();
        File file = AudioFileUtils.getAudioFile(url, dir);
        if (file != null) {
            view.playAudioFile(file, messageId);
            return;
        }
        AudioFileUtils.downloadAudio(url, dir, new AudioFileUtils.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinish() {
                // Playback is posted to the main looper so the view is touched on the UI thread
                // whatever thread the listener runs on. The file is looked up again because it
                // exists only now.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.playAudioFile(AudioFileUtils.getAudioFile(url, dir), messageId);
                    }
                });
            }
        });
    }

    /** Resends a failed message; a picture or voice not uploaded yet is uploaded again. */
    @Override
    public void resendMessage(ChatMessage message) {
        // A key in uploads means the file never finished uploading, since the key is removed only
        // on success, so the whole upload runs again. Otherwise the URL is already set and only
        // the send is repeated.
        String key = uploads.get(message);
        if (key != null) {
            upload(message, key);
        } else {
            deliver(message);
        }
    }

    /**
     * Builds an outgoing message to the current peer. to_id is the uid as a string, and the peer's
     * name and avatar are copied in for local display.
     */
    private ChatMessage create(int type, String content) {
        ChatMessage message = ChatHelper.createChatMessage();
        message.setTo_id(user.getUid() + "");
        message.setLocal_to_name(user.getNickname());
        message.setLocal_to_avatar(user.getAvatar());
        message.setMedia_type(type);
        message.setContent(content);
        return message;
    }

    /** A picture or voice message from a local file, shown at once. */
    private ChatMessage media(int type, String path) {
        // Content stays null; the URL goes into media_content only after the upload succeeds.
        ChatMessage message = create(type, null);
        message.setIs_burn(view.isBurnMode());
        message.setLocal_media(path);
        messages.add(message);
        BizUtils.markMessageTimes(messages);
        view.refreshMessages(true);
        return message;
    }

    private void send(ChatMessage message) {
        messages.add(message);
        deliver(message);
    }

    /** Burn messages go with a callback and are never stored; others are stored by the IM client. */
    private void deliver(final ChatMessage message) {
        // State 0 is sending. The burn callback moves it to 1 on success or 2 on failure, and
        // failed() also uses 2. Resends come through here and reset it to 0.
        message.setLocal_state(0);
        if (message.is_burn()) {
            AppMessageClientHolder.getClient().sendMessage(message, new SendMessageCallBack() {
                @Override
                public void onSuccess() {
                    message.setLocal_state(1);
                    view.refreshMessages(true);
                }

                @Override
                public void onError(String reason) {
                    message.setLocal_state(2);
                    view.refreshMessages(true);
                }
            });
        } else {
            // No callback is passed here, so this class never moves a stored message's state past
            // 0.
            AppMessageClientHolder.getClient().sendMessage(message);
        }
        BizUtils.markMessageTimes(messages);
        view.refreshMessages(true);
    }

    /** Uploads the local file with a token of the app server, then sends the message with its URL. */
    private void upload(final ChatMessage message, final String key) {
        // Image or voice decides both the kind of token requested and which host prefixes the URL.
        final boolean image = message.getMedia_type() == Constant.MEDIA_TYPE_IMAGE;
        // Recorded before the request, so a failure at any later step leaves the key for
        // resendMessage.
        uploads.put(message, key);
        message.setLocal_state(0);
        // The subscription is bound to the view's lifecycle, so a token that arrives after the
        // screen is gone starts no upload. No observeOn is set, so onNext runs on the new thread.
        SystemRepository.getInstance().getQiniuToken(image ? 2 : 3)
                .subscribeOn(Schedulers.newThread())
                .compose(view.getLifecycleProvider().<Data<Qiniu>>bindToLifecycle())
                .subscribe(new Observer<Data<Qiniu>>() {
                    @Override
                    public void onNext(Data<Qiniu> data) {
                        new UploadManager(AppUrls.getUploadConfig()).put(message.getLocal_media(), key,
                                data.getData().getQiniu_token(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
                                        // On success the entry is removed first, so a later resend
                                        // of this message takes the deliver path. The URL is the
                                        // image CDN or audio host with the key appended.
                                        if (info.isOK()) {
                                            uploads.remove(message);
                                            message.setMedia_content((image ? AppUrls.imageCdnHost : AppUrls.audioHost) + key);
                                            deliver(message);
                                        } else {
                                            // The key stays in uploads, so resendMessage uploads
                                            // again.
                                            failed(message);
                                        }
                                    }
                                }, null);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed(message);
                    }
                });
    }

    private void failed(ChatMessage message) {
        message.setLocal_state(2);
        view.refreshMessages(true);
    }

    /** This conversation's stored messages whose time is op ("<", ">=") time, oldest first. */
    private List<ChatMessage> query(String op, long time) {
        String me = UserSession.getUserId() + "";
        String peer = user.getUid() + "";
        // op is pasted into the SQL while time is bound as an argument; the callers pass only "<"
        // and ">=". Both directions of the conversation match, and ordering by _id after time
        // gives equal-time rows a fixed order.
        return DatabaseHolder.getLiteOrm().query(QueryBuilder.create(ChatMessage.class)
                .where("((from_id = ? and to_id = ?) or (from_id = ? and to_id = ?)) and time " + op + " ?",
                        new Object[]{me, peer, peer, me, time})
                .orderBy("time, _id"));
    }

    /** The last PAGE_SIZE messages before time. */
    private List<ChatMessage> page(long before) {
        // Takes the tail of the ascending list. With 45 rows before the bound, subList(25, 45)
        // gives the 20 newest; with 5 rows, max(0, -15) is 0 and all 5 come back. The copy is a
        // plain ArrayList that reloadMessages can add to.
        List<ChatMessage> rows = query("<", before);
        return new ArrayList<>(rows.subList(Math.max(0, rows.size() - PAGE_SIZE), rows.size()));
    }

    /** Marks the user's messages read and clears the conversation's unread count. */
    private void markRead() {
        String peer = user.getUid() + "";
        // Only messages from the peer to the current user that are still unread (local_read 0) are
        // set to 1. The update returns how many rows changed.
        int read = DatabaseHolder.getLiteOrm().update(WhereBuilder.create(ChatMessage.class)
                        .equals("from_id", peer).andEquals("to_id", UserSession.getUserId() + "").andEquals("local_read", 0),
                new ColumnsValue(new String[]{"local_read"}, new Object[]{1}), ConflictAlgorithm.Replace);
        // The conversation row is keyed by the peer's id. Only a positive unread count is reset,
        // so the result is 0 when nothing needed clearing.
        int cleared = DatabaseHolder.getLiteOrm().update(WhereBuilder.create(ChatConversation.class)
                        .equals("user_id", peer).and("unread > ?", new Object[]{0}),
                new ColumnsValue(new String[]{"unread"}, new Object[]{0}), ConflictAlgorithm.Replace);
        // The event is posted only when either update touched a row, so opening an already-read
        // chat sends nothing.
        if (read > 0 || cleared > 0) {
            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new MessageUnreadCountEvent());
        }
    }
}
