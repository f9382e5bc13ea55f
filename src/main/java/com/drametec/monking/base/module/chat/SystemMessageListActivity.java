/*
 * Lists messages sent by or to the system account, newest first, read straight from the LiteOrm
 * database. Each time the list loads, messages from the system to the current user are marked read
 * and the system conversation's unread count is cleared. An event is broadcast only if that
 * changed any row. Tapping a row may open a recharge or buy-coins dialog, depending on the
 * message's pay field. A long press offers to delete the message from the database and the list.
 */
package com.drametec.monking.base.module.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.LogLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.MessageUnreadCountEvent;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class SystemMessageListActivity extends com.drametec.monking.base.core.BaseActivity
        implements View.OnLongClickListener {

    private RecyclerView.LayoutManager layoutManager;

    /**
     * This is the same list instance the adapter shows, so deleteMessage can remove from it and
     * then only needs to notify the adapter.
     */
    public List<ChatMessage> messages;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_system_message);
        // initToolbar creates the RecyclerView and its layout manager, and setupAdapter inside
        // loadMessages sets the adapter on that view, so loadMessages must run after initToolbar.
        setupViews();
        initToolbar();
        initPlaceholder();
        loadMessages();
    }

    private void initToolbar() {
        setHeader(getTitle().toString(), true);
        recyclerView = com.zallavex.lesscode.core.ViewLess.$(this, R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initPlaceholder() {

    }

    /**
     * Each call re-queries the database and builds a new adapter around the fresh list, then
     * clears unread state.
     */
    public void loadMessages() {
        messages = queryMessages();
        setupAdapter();
        clearUnreadCount();
    }

    public void clearUnreadCount() {
        // Matches messages from the system account to the signed-in user that still have
        // local_read equal to 0.
        WhereBuilder messageWhere = WhereBuilder.create(ChatMessage.class)
                .equals("from_id", Constant.SYSTEM_UID)
                .andEquals("to_id", UserSession
                        .getUserId())
                .andEquals("local_read",
                        0);
        ColumnsValue messageValues = new ColumnsValue(new String[]{"local_read"}, new Object[]{1});
        int messageResult = DatabaseHolder.getLiteOrm().update(messageWhere, messageValues,
                ConflictAlgorithm.Replace);
        LogLess.$d(
                "clearUnreadCount.messageResult: " + messageResult);

        // The unread > 0 filter keeps conversations that are already cleared out of the count.
        WhereBuilder conversationWhere = WhereBuilder.create(ChatConversation.class)
                .equals("user_id", Constant.SYSTEM_UID)
                .and(
                        "unread > ?", new Object[]{0});
        ColumnsValue conversationValues = new ColumnsValue(new String[]{"unread"}, new Object[]{0});
        int conversationResult = DatabaseHolder.getLiteOrm().update(conversationWhere, conversationValues,
                ConflictAlgorithm.Replace);
        LogLess.$d(
                "clearUnreadCount.conversationResult: " + conversationResult);

        // For example, three unread system messages and a conversation with unread 3 give 3 and 1,
        // so the event is posted. A second visit gives 0 and 0, and nothing is posted.
        if (messageResult > 0 || conversationResult > 0) {
            com.zallavex.lesscode.rxbus.RxBus.getInstance()
                    .post(new MessageUnreadCountEvent());
        }

    }

    private List<ChatMessage> queryMessages() {
        QueryBuilder<ChatMessage> builder = new QueryBuilder<>(ChatMessage.class);
        // The OR pulls messages in both directions involving the system account, and time desc
        // puts the newest first.
        builder.whereEquals(
                "from_id", Constant.SYSTEM_UID)
                .whereAppendOr().whereEquals("to_id", Constant.SYSTEM_UID)
                .orderBy(
                        "time desc");
        return DatabaseHolder.getLiteOrm().query(builder);
    }

    private void setupAdapter() {
        adapter = AdapterLess.$recycler(this, messages, R.layout
                        .activity_chat_system_message_list_item,
                new AdapterLess.RecyclerCallBack<ChatMessage>() {
                    @Override
                    public void onBindViewHolder(final int position, AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
                        View container = holder.$view(R.id.container);
                        TextView nameTextView = holder.$view(R
                                .id.name);
                        ImageView imgImageView = holder.$view(R
                                .id.img);
                        TextView contentTextView = holder.$view(R
                                .id.content);
                        TextView timeTextView = holder.$view(R.id.time);

                        nameTextView.setText(message.getName());
                        timeTextView.setText(BizUtils.formatRelativeTime(message.getTime()));
                        String content = message.getContent();
                        // Image, audio, video and type 4 messages show a label string instead of
                        // their raw content. Any other type shows getContent() as is.
                        if (message.getMedia_type() == Constant.MEDIA_TYPE_IMAGE) {
                            content = getString(R.string.chat_type_image);
                        } else if (message.getMedia_type() == Constant.MEDIA_TYPE_AUDIO) {
                            content = getString(R.string.chat_type_audio);
                        } else if (message.getMedia_type() == Constant.MEDIA_TYPE_VIDEO) {
                            content = getString(R.string.chat_type_video);
                        } else if (message.getMedia_type() == 4) {
                            content = getString(R.string.chat_type_gift);
                        }
                        contentTextView.setText(content);

                        // Every row gets the same launcher drawable, whatever the message.
                        ImageLoader.loadResource(SystemMessageListActivity.this, imgImageView, R
                                .drawable.ic_launcher, new int[]{0});

                        // The tag carries the bound message so onLongClick can read it back. It is
                        // set on each bind because recycled rows are reused for other messages.
                        container.setTag(message);
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A pay value of "vip" opens the recharge dialog and "gold" opens
                                // the buy-coins dialog. Any other value, or null, does nothing.
                                if ("vip".equals(message.getPay())) {
                                    BizUtils.showRechargeDialog(SystemMessageListActivity
                                            .this, "升级VIP会员，获取更多特权！");
                                } else if ("gold".equals(message
                                        .getPay())) {
                                    BizUtils.showBuyCornsDialog
                                            (SystemMessageListActivity.this, getString(R.string
                                                    .gift_corn_tips2));
                                }
                            }
                        });

                        container.setOnLongClickListener(SystemMessageListActivity.this);
                    }
                });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onLongClick(final View view) {
        final ChatMessage message = (ChatMessage) view.getTag();
        final CommonDialog dialog = new CommonDialog(this);
        dialog.addListItem(getString(R.string
                .common_delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessage(message);
                dialog.dismiss();
            }
        });
        dialog.hideTitle();
        dialog.hideCancel();
        dialog.hideConfirm();
        dialog.show();
        // Returning true consumes the long press, so the row's click listener does not fire as
        // well.
        return true;
    }

    private void deleteMessage(final ChatMessage message) {
        // The in-memory list and the view change only when the database delete reports at least
        // one row removed. The object comes from the row's tag, which holds the very instance in
        // messages, so remove finds it.
        int result = DatabaseHolder.getLiteOrm().delete(message);
        if (result > 0) {
            messages.remove(message);
            adapter.notifyDataSetChanged();
            showToast(getString(R.string.chat_delete_message_sucess));
        }
    }

}
