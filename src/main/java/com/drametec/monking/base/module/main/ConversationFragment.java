/*
 * Shows the locally stored chat conversations in a list and lets the user open or delete them. The
 * fragment creates a ConversationPresenter in onCreate. onActivityCreated asks it to load, and the
 * presenter calls back showConversations, which builds the adapter over the presenter's own list
 * object. Every later refresh, on onResume or on a ConversationUpdateEvent from the RxBus, refills
 * that same list and calls refreshList. A long press opens a one-item dialog whose delete removes
 * the conversation's messages and row from the database, drops it from the list and posts a
 * MessageUnreadCountEvent.
 */
package com.drametec.monking.base.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.event.ConversationUpdateEvent;
import com.drametec.monking.base.event.MessageUnreadCountEvent;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.chat.ChatActivity;
import com.drametec.monking.base.module.chat.SystemMessageListActivity;
import com.drametec.monking.base.view.BadgeView;
import com.drametec.monking.base.view.EmptyView;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ConversationFragment extends BaseFragment implements View.OnLongClickListener, MainContract.View {

    /**
     * Holds the RxBus subscription made in onCreate; onDestroy unsubscribes it so events stop
     * reaching this fragment.
     */
    private CompositeSubscription subscriptions;
    private MainContract.Presenter presenter;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Built in showConversations and null until the first load, a case updateEmptyView checks for.
     */
    private RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before subscribing so that an event arriving right after registration already finds
        // a presenter to call.
        setPresenter(new ConversationPresenter(this));
        subscriptions = new CompositeSubscription();
        registerEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_conversation, container, false);
        setHeaderTitle(view, R.string.main_tab_message_text, false);
        emptyView = ViewLess.$(view, R.id.emptyView);
        emptyView.setEmptyText(getString(R.string.chat_nomessage_tops));
        recyclerView = ViewLess.$(view, R.id.recyclerview);
        layoutManager =  new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load: it assigns the presenter's list and calls back showConversations, so it
        // has to run after onCreateView has found recyclerView and emptyView.
        presenter.loadConversations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on each return to the screen so counts and order reflect changes made
        // elsewhere; it relies on the list created by loadConversations, which onActivityCreated
        // runs before the first onResume.
        presenter.refreshConversations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public LifecycleProvider<FragmentEvent> getLifecycleProvider() {
        // Satisfies FragmentDataView by handing out the fragment itself as the lifecycle provider.
        return this;
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void registerEvents() {
        // Any ConversationUpdateEvent triggers a full re-query of all conversations rather than an
        // update of a single row.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(ConversationUpdateEvent.class, new Action1<ConversationUpdateEvent>() {
                    @Override
                    public void call(ConversationUpdateEvent event) {
                        onConversationUpdate(event);
                    }
                    public void onConversationUpdate(ConversationUpdateEvent event) {
                        presenter.refreshConversations();
                    }
                }));
    }

    @Override
    public void showConversations() {
        // The adapter wraps the presenter's list object directly; refreshConversations refills
        // that same object, which is why notifyDataSetChanged alone is enough to show new data.
        adapter = AdapterLess.$recycler(getContext(), presenter.getConversations(), R.layout.fragment_main_conversation_list_item, new AdapterLess.RecyclerCallBack<ChatConversation>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder holder, final ChatConversation bean) {
                View rlLayout = holder.$view(R.id.container);
                TextView tvName = holder.$view(R.id.name);
                ImageView ivImg = holder.$view(R.id.img);
                TextView tvContent = holder.$view(R.id.content);
                TextView tvTime = holder.$view(R.id.time);
                final BadgeView tvBadge = holder.$view(R.id.badge);

                // A conversation with unknown gender takes the value UserSession.getOppositeGender
                // returns, and that gender is passed to the image loader along with the avatar.
                int gender;
                String name = bean.getName();
                if (bean.getGender() == Constant.GENDER_UNKNOWN) {
                    gender = UserSession.getOppositeGender();
                } else {
                    gender = bean.getGender();
                }
                // Two fixed user ids get their name from string resources instead of the stored
                // name: "10000" shows the launcher icon and "10001" loads the avatar from
                // AppUrls.getAvatarUrl() with 0 as the gender argument.
                if("10000".equals(bean.getUser_id())) {
                    name = getString(R.string.chat_assist_help);
                    ImageLoader.loadResource(ConversationFragment.this.getActivity(), ivImg, R.drawable.ic_launcher, new int[]{gender});
                } else if ("10001".equals(bean.getUser_id())) { //客服
                    name = getString(R.string.chat_kefu_help);
                    ImageLoader.loadAvatar(ConversationFragment.this.getActivity(), ivImg, AppUrls.getAvatarUrl(), 0);
                } else {
                    ImageLoader.loadAvatar(ConversationFragment.this.getActivity(), ivImg, bean.getAvatar(), gender);
                }
                tvName.setText(name);
                tvTime.setText(BizUtils.formatRelativeTime(bean.getTime()));

                // Media messages show a type label instead of their text, e.g. an image message
                // shows the chat_type_image string and media type 4 shows the chat_type_gift
                // string; any other type keeps the stored content.
                String content = bean.getContent();
                if (bean.getMedia_type() == Constant.MEDIA_TYPE_IMAGE) {
                    content = getString(R.string.chat_type_image);
                } else if (bean.getMedia_type() == Constant.MEDIA_TYPE_AUDIO) {
                    content = getString(R.string.chat_type_audio);
                } else if (bean.getMedia_type() == Constant.MEDIA_TYPE_VIDEO) {
                    content = getString(R.string.chat_type_video);
                } else if (bean.getMedia_type() == 4) {
                    content = getString(R.string.chat_type_gift);
                }

                tvContent.setText(content);
                int unread = bean.getUnread();
                // Counts above 99 collapse to "99+": 150 shows "99+" and 7 shows "7"; at 0 the
                // text is "0" but the next line hides the badge.
                tvBadge.setText(unread > 99 ? "99+" : "" + unread);
                tvBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

                // The tag carries the very instance from the presenter's list, so onLongClick can
                // read it back and deleteConversation can remove it from that list.
                rlLayout.setTag(bean);
                rlLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Id "10000" opens the system message list; every other id opens
                        // ChatActivity with a User built from the conversation's fields.
                        if ("10000".equals(bean.getUser_id())) {
                            Intent intent = new Intent(getActivity(), SystemMessageListActivity.class);
                            startActivity(intent);
                        } else {
                            try {
                                User user = new User();
                                user.setAvatar(bean.getAvatar());
                                user.setNickname(bean.getName());
                                // A user id that is not a number throws NumberFormatException
                                // here; the catch only prints it, so the click opens nothing.
                                user.setUid(Long.parseLong(bean.getUser_id()));
                                user.setGender(bean.getGender());

                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user", user);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Long presses go to this fragment's onLongClick, which reads the conversation
                // from the tag set above.
                rlLayout.setOnLongClickListener(ConversationFragment.this);
            }
        });
        recyclerView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void refreshList() {
        // Requires showConversations to have run first, since it uses the adapter created there.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // A null adapter, as before the first load, counts as empty, so the empty view shows in
        // place of the list.
        if(adapter == null || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final ChatConversation conversation = (ChatConversation) view.getTag();
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.addListItem(getString(R.string.common_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConversation(conversation);
                dialog.dismiss();
            }
        });
        // Only the delete item stays visible, because the title and the cancel and confirm buttons
        // are all hidden.
        dialog.hideTitle();
        dialog.hideCancel();
        dialog.hideConfirm();
        dialog.show();
        // Returning true consumes the long press, so no click is fired after it.
        return true;
    }

    private void deleteConversation(final ChatConversation conversation) {
        // Deletes every stored message sent to or from this conversation's user id first, whether
        // or not the conversation row delete below succeeds; the count is only logged.
        WhereBuilder builder = WhereBuilder.create(ChatMessage.class).where("from_id = ? or to_id = ?", new String[] {conversation.getUser_id(), conversation.getUser_id()});
        int messageResult = DatabaseHolder.getLiteOrm().delete(builder);
        LogLess.$d("delete messageResult:" + messageResult);

        int result = DatabaseHolder.getLiteOrm().delete(conversation);
        // The list and UI change only when the database reports at least one deleted row; a zero
        // result leaves the list as it was and shows no toast.
        if (result > 0) {
            presenter.getConversations().remove(conversation);
            refreshList();
            //删除成功消息更新
            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new MessageUnreadCountEvent());
            showToast(getString(R.string.common_delete_sucess));
        }
    }
}
