/*
 * Runs a one-to-one chat screen. It binds a list of ChatMessage rows to twelve layouts (text,
 * image, audio, gift, opened gift and truth, each sent or received), drives the input bar with
 * text, emoji, a feature panel and hold-to-talk recording, and plays voice messages. Data goes
 * through a ChatContract presenter: the presenter holds the message list this class renders and
 * calls back showMessages and refreshMessages, reading getInputText and isBurnMode. This class
 * asks the presenter to send, resend, play and page messages. Burn-after-reading rows share one
 * 500 ms tick handler, a tick counter and per-message start ticks, and RxBus events and a
 * proximity sensor with a wake lock feed in from outside.
 */
package com.drametec.monking.base.module.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.dialog.RecordingDialog;
import com.drametec.monking.base.event.ChatMessageEvent;
import com.drametec.monking.base.event.MessageLoginError;
import com.drametec.monking.base.event.MessageReceivedEvent;
import com.drametec.monking.base.event.MessageStatusEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.model.ChatConversation;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.Truth;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.gift.GiftShopActivity;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.ChatExtendItemView;
import com.drametec.monking.base.view.CustomRefreshHeader;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.FadingIndicatorView;
import com.drametec.monking.base.view.ProgressWheel;
import com.drametec.monking.base.view.dialog.BigPicPopup;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.base.view.emoji.EmojiManager;
import com.drametec.monking.base.view.emoji.ViewPagerAdapter;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.tbruyelle.rxpermissions.RxPermissions;

import com.github.piasy.rxandroidaudio.RxAudioPlayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * One instance acts as the ChatContract view and as listener for the proximity sensor, the input
 * controls' clicks, the rows' long clicks and the emoji grids' item clicks. Each of those is
 * routed to the single onSensorChanged, onClick, onLongClick or onItemClick method below, which
 * tell sources apart by comparing views.
 */
public class ChatActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, ChatContract.ChatView {

    /**
     * Row layouts. Their order in getItemTypes makes each one's index the view type that
     * getItemViewType returns, so sent text is 0, received text 1 and so on up to received truth
     * 11. Adding a layout means extending the array, that mapping and the branch chain in
     * onBindViewHolder together.
     */
    public static final int itemTextSent = R.layout.activity_chat_item_text_sent;
    public static final int itemTextReceived = R.layout.activity_chat_item_text_received;
    public static final int itemImageSent = R.layout.activity_chat_item_image_sent;
    public static final int itemImageReceived = R.layout.activity_chat_item_image_received;
    public static final int itemAudioSent = R.layout.activity_chat_item_audio_sent;
    public static final int itemAudioReceived = R.layout.activity_chat_item_audio_received;
    public static final int itemGiftSent = R.layout.activity_chat_item_gift_sent;
    public static final int itemGiftReceived = R.layout.activity_chat_item_gift_received;
    public static final int itemGiftOpenedSent = R.layout.activity_chat_item_gift_opened_sent;
    public static final int itemGiftOpenedReceived = R.layout.activity_chat_item_gift_opened_received;
    public static final int itemTruthSent = R.layout.activity_chat_item_truth_sent;
    public static final int itemTruthReceived = R.layout.activity_chat_item_truth_received;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    private View controlContainer;

    private View commonControlContainer;
    private View audioControlContainer;
    private KPSwitchPanelFrameLayout extendContainer;
    private View extendEmojiContainer;
    private ViewGroup extendFeatureContainer;

    private ImageView commonAudioButton;
    private ImageView commonAddButton;
    private ImageView commonFireButton;
    private RadioButton commonSendButton;
    private ImageView commonEmojiButton;
    private EditText commonEditText;

    private ImageView audioKeyboardButton;

    private ImageView audioAddButton;
    private ImageView audioFireButton;

    private Button audioRecordButton;

    private ViewPager emojiViewPager;
    private FadingIndicatorView emojiIndicator;
    private List<View> emojiViews;

    private ChatExtendItemView extendItemGift;
    private ChatExtendItemView extendItemAlbum;
    private ChatExtendItemView extendItemTruth;
    private ChatExtendItemView extendItemFire;
    private ChatExtendItemView extendItemExtra;

    /**
     * The audio icon whose playing animation is running. After any tap at most one of the two is
     * set, because every tap clears both first. stopAudioAnimation puts the static level drawable
     * back and nulls them.
     */
    private ImageView sentAudioImage;
    private ImageView receivedAudioImage;

    private User user;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Recorder and player come from getInstance, so the same objects serve every row and every
     * take. The player's getPlayingId is what the audio rows compare against to decide between
     * stop and play.
     */
    private com.github.piasy.rxandroidaudio.AudioRecorder recorder;
    private RxAudioPlayer player;
    /**
     * Output file of the current take. startRecording creates it and stopRecording sends its path
     * when the take is long enough.
     */
    private File recordFile;
    /**
     * Subscription of the chain that startRecording builds. Unsubscribing it in stopRecording ends
     * the amplitude stream that feeds the popup's level.
     */
    private Subscription recordSubscription;
    BigPicPopup burnImagePopup;
    protected RecordingDialog recordPopup;

    private ChatContract.ChatPresenter chatPresenter;
    private CompositeSubscription subscriptions;
    private PtrClassicFrameLayout refreshLayout;
    // 正常模式为0；阅后即焚模式下为1
    public int fireMode = 0;
    /**
     * Count of 500 ms ticks from tickHandler. It only ever grows. A countdown's elapsed time is
     * burnTick minus the start tick stored for its message, so two ticks make one second.
     */
    private volatile int burnTick = 0;
    /**
     * Maps a message id to the burnTick value when its countdown began. updateBurnProgress
     * measures elapsed ticks against it, and an empty map stops the tick loop.
     */
    private SparseIntArray burnStartTicks = new SparseIntArray();
    /**
     * Same keys as burnStartTicks, holding the messages themselves, so onDestroy can delete those
     * whose countdown was still running.
     */
    private SparseArray<ChatMessage> burnMessages = new SparseArray<>();

    /**
     * Index of the emoji page on screen, kept by the pager listener so onItemClick reads the
     * adapter of the grid actually shown.
     */
    private int emojiPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        setupViews();

        // Precondition: the intent must carry a User under "user". setHeader, initViews and
        // bindAvatar read it straight away and it is handed to the presenter.
        user = (User) getIntent().getSerializableExtra("user");
        // The presenter is built and stored before initViews, setListeners and loadMessages, which
        // all reach chatPresenter. The adapter is not made here: it appears when the presenter
        // calls showMessages back.
        ChatPresenter presenter = new ChatPresenter(this);
        presenter.setUser(user);
        setPresenter(presenter);


        initLoadingDialog();
        setHeader(user.getNickname(), true);


        initViews();
        setListeners();
        initEmojiPanel();

        loadMessages();

        initKeyboard();
        chatPresenter.markReadOnOpen();

        // Starts at the newest message, the last index of the presenter's list.
        recyclerView.scrollToPosition(chatPresenter.getMessages().size() - 1);

        // If the messaging client reports no successful login, a MessageLoginError is posted on
        // the RxBus for other subscribers to handle.
        if (!AppMessageClientHolder.getClient().isImLoginSuccess()) {
            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new MessageLoginError());
        }

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        audioManager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The proximity listener registered here drives onSensorChanged for the life of the
        // screen; onDestroy unregisters it.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);    //注册距离传感器事件


        // Playback begins on the speaker in communication mode. onSensorChanged moves it to the
        // earpiece while the phone is held close, and onDestroy restores the normal mode.
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    private void initViews() {
        // The profile button in the header is left out when the partner's uid is
        // Constant.SYSTEM_KEFU_UID; every other partner gets it.
        if (Constant.SYSTEM_KEFU_UID != user.getUid()) {
            header.setRightImage(R.drawable.chat_user_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_user", user);
                    Intent intent = new Intent(ChatActivity.this, ProfileActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        refreshLayout = ViewLess.$(this, R.id.ptr_classic_frame);
        recyclerView = ViewLess.$(this, R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        final CustomRefreshHeader refreshHeader = new CustomRefreshHeader(this);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.addPtrUIHandler(refreshHeader);
        // checkCanDoRefresh always returns false, so a pull gesture never starts a refresh. The
        // only way in is autoRefresh from the scroll listener below, which calls onRefreshBegin.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Older messages come from loadOlderMessages and go in front. markMessageTimes then
                // reruns over the whole list, not only the new rows.
                final List<ChatMessage> older = chatPresenter.loadOlderMessages();
                if (older != null && older.size() > 0) {
                    final int count = older.size();
                    chatPresenter.getMessages().addAll(0, older);

                    BizUtils.markMessageTimes(chatPresenter.getMessages());

                    // The notify and scroll wait 100 ms on a new Handler. Scrolling to count
                    // brings back the row that was first before the insert, 16 dp from the top.
                    // Example: 20 older messages land at 0 to 19, so index 20 is the old first
                    // row.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            layoutManager.scrollToPositionWithOffset(count, DisplayLess.$dp2px(16));
                        }
                    }, 100);

                } else {
                    showToast("沒有更早的消息了");
                }
                // refreshComplete runs at once, before the delayed notify, so the header closes
                // whether or not older messages came.
                refreshLayout.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With the first row visible and the list scrolling toward its start (negative
                // dy), the header refresh is triggered, which loads the next older page.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (dy < 0) {
                        refreshLayout.autoRefresh();
                    }
                }
            }
        });

        // Input bar views: the text bar and the audio bar are swapped by onClick, and the extend
        // container holds the emoji and feature panels that initKeyboard ties to their trigger
        // buttons.
        controlContainer = ViewLess.$(this, R.id.control_container);

        commonControlContainer = ViewLess.$(this, R.id.control_common_container);
        audioControlContainer = ViewLess.$(this, R.id.control_audio_container);
        extendContainer = ViewLess.$(this, R.id.control_extend_container);
        extendEmojiContainer = ViewLess.$(this, R.id.control_extend_emoji_container);
        extendFeatureContainer = ViewLess.$(this, R.id.control_extend_feature_container);

        commonAudioButton = ViewLess.$(this, R.id.control_common_audio);
        commonAddButton = ViewLess.$(this, R.id.control_common_add);
        commonFireButton = ViewLess.$(this, R.id.control_common_fire);
        commonSendButton = ViewLess.$(this, R.id.control_common_send);
        commonEmojiButton = ViewLess.$(this, R.id.control_common_emoji);
        commonEditText = ViewLess.$(this, R.id.control_common_edit);

        audioKeyboardButton = ViewLess.$(this, R.id.control_audio_keyboard);
        audioAddButton = ViewLess.$(this, R.id.control_audio_add);
        audioFireButton = ViewLess.$(this, R.id.control_audio_fire);
        audioRecordButton = ViewLess.$(this, R.id.control_audio_record);

        emojiViewPager = ViewLess.$(this, R.id.emoji_viewpager);
        emojiIndicator = ViewLess.$(this, R.id.emoji_indicator);

        extendItemGift = ViewLess.$(this, R.id.extend_item_gift);
        extendItemAlbum = ViewLess.$(this, R.id.extend_item_album);
        extendItemTruth = ViewLess.$(this, R.id.extend_item_truth);
        extendItemFire = ViewLess.$(this, R.id.extend_item_fire);
        extendItemExtra = ViewLess.$(this, R.id.extend_item_extra);

        // dialog variables
        recordPopup = new RecordingDialog(this);
    }

    private void setListeners() {
        // The composite must exist before subscribeEvents adds to it; onDestroy unsubscribes
        // everything in it together.
        subscriptions = new CompositeSubscription();
        subscribeEvents();

        commonAudioButton.setOnClickListener(this);
        commonAddButton.setOnClickListener(this);
        commonFireButton.setOnClickListener(this);
        commonSendButton.setOnClickListener(this);
        commonEmojiButton.setOnClickListener(this);
        commonEditText.setOnClickListener(this);

        audioKeyboardButton.setOnClickListener(this);
        audioAddButton.setOnClickListener(this);
        audioFireButton.setOnClickListener(this);

        audioRecordButton.setOnClickListener(this);

        extendItemGift.setOnClickListener(this);
        extendItemAlbum.setOnClickListener(this);
        extendItemTruth.setOnClickListener(this);
        extendItemFire.setOnClickListener(this);

        // The touch listener takes over the record button. It returns true for every event, so the
        // click listener set above on the same button gets no clicks from touches.
        audioRecordButton.setOnTouchListener(touchListener);
        recorder = com.github.piasy.rxandroidaudio.AudioRecorder.getInstance();
        player = RxAudioPlayer.getInstance();
        // Recorder errors surface only as a short toast with the numeric code; the listener is
        // cleared in onDestroy.
        recorder.setOnErrorListener(new com.github.piasy.rxandroidaudio.AudioRecorder.OnErrorListener() {
            @Override
            public void onError(int errorCode) {
                Toast.makeText(ChatActivity.this, "Error code: " + errorCode, Toast.LENGTH_SHORT).show();
            }
        });

        // The send button and the add button take turns: an empty field shows add, any text shows
        // send, rechecked on every edit.
        commonEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    commonSendButton.setVisibility(View.GONE);
                    commonAddButton.setVisibility(View.VISIBLE);
                } else {
                    commonSendButton.setVisibility(View.VISIBLE);
                    commonAddButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Lifting a finger on the list closes the panel and keyboard. Returning false leaves
        // scrolling and the rows' own clicks to run as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(extendContainer);
                }
                return false;
            }
        });
    }

    /**
     * The adapter reads chatPresenter.getMessages() directly, so any change the presenter makes to
     * that list shows up on the next notify.
     */
    private void setupAdapter() {
        // adapter stays null until showMessages calls this. The delayed runnables in this
        // class test adapter for null before use.
        adapter = AdapterLess.$recycler(this, chatPresenter.getMessages(), getItemTypes(), new AdapterLess.FullRecyclerCallBack<ChatMessage>() {
            @Override
            public void onBindViewHolder(int position, AdapterLess.RecyclerViewHolder holder, ChatMessage message) {
                // Type 1 (received text) and the fallback are both bound by bindTextReceived,
                // which handles plain and burn text.
                if (getItemViewType(position) == 0) {
                    bindTextSent(holder, message);
                } else if (getItemViewType(position) == 1) {
                    bindTextReceived(holder, message);
                } else if (getItemViewType(position) == 2) {
                    bindImageSent(holder, message);
                } else if (getItemViewType(position) == 3) {
                    bindImageReceived(holder, message);
                } else if (getItemViewType(position) == 4) {
                    bindAudioSent(holder, message);
                } else if (getItemViewType(position) == 5) {
                    bindAudioReceived(holder, message);
                } else if (getItemViewType(position) == 6) {
                    bindGiftSent(holder, message);
                } else if (getItemViewType(position) == 7) {
                    bindGiftReceived(holder, message);
                } else if (getItemViewType(position) == 8) {
                    bindGiftOpenedSent(holder, message);
                } else if (getItemViewType(position) == 9) {
                    bindGiftOpenedReceived(holder, message);
                } else if (getItemViewType(position) == 10) {
                    bindTruthSent(holder, message);
                } else if (getItemViewType(position) == 11) {
                    bindTruthReceived(holder, message);
                } else {
                    bindTextReceived(holder, message);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The type worked out from the message picks both the layout from getItemTypes and
                // the bind branch above, so the two must stay in step.
                ChatMessage message = chatPresenter.getMessages().get(position);
                return ChatActivity.this.getItemViewType(message);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    protected void loadMessages() {
        chatPresenter.loadMessages();
    }

    private int[] getItemTypes() {
        return new int[]{itemTextSent, itemTextReceived, itemImageSent, itemImageReceived, itemAudioSent, itemAudioReceived,
                itemGiftSent, itemGiftReceived, itemGiftOpenedSent, itemGiftOpenedReceived, itemTruthSent, itemTruthReceived};
    }

    /**
     * A message counts as sent when its from_id equals the session user id as text. Image and
     * audio use the Constant values; media types 4, 5 and 6 map to the gift, opened-gift and truth
     * layouts. Any other type, text included, falls back to 0 or 1. Example: a received type-5
     * message gives 9, itemGiftOpenedReceived.
     */
    private int getItemViewType(ChatMessage message) {
        int mediaType = message.getMedia_type();

        if ((UserSession.getUserId() + "").equals(message.getFrom_id())) {
            if (mediaType == Constant.MEDIA_TYPE_IMAGE) {
                return 2;
            } else if (mediaType == Constant.MEDIA_TYPE_AUDIO) {
                return 4;
            } else if (mediaType == 4) {
                return 6;
            } else if (mediaType == 5) {
                return 8;
            } else if (mediaType == 6) {
                return 10;
            } else {
                return 0;
            }
        } else {
            if (mediaType == Constant.MEDIA_TYPE_IMAGE) {
                return 3;
            } else if (mediaType == Constant.MEDIA_TYPE_AUDIO) {
                return 5;
            } else if (mediaType == 4) {
                return 7;
            } else if (mediaType == 5) {
                return 9;
            } else if (mediaType == 6) {
                return 11;
            } else {
                return 1;
            }
        }
    }

    /**
     * Sent text: avatar, send status and time, then the content with emoji expressions parsed into
     * a spannable, and a long click for delete.
     */
    private void bindTextSent(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message, true);
        bindSendStatus(holder, message);
        bindTime(holder, message);

        TextView content = holder.$view(R.id.content);

        content.setText(EmojiManager.getInstance().parseExpressions(this, message.getContent()));

        bindLongClick(content, message);
    }

    /**
     * Sizes the thumbnail first, then loads it. width and height stay 0 until a size is known, and
     * the loaders below switch on that.
     */
    private void bindImageSent(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        int height = 0;
        int width = 0;

        bindAvatar(holder, message, true);
        bindSendStatus(holder, message);
        bindTime(holder, message);

        holder.$view(R.id.content_container);
        final ImageView content = holder.$view(R.id.content);

        // The size is read from media_content: the part after the first underscore, split at x.
        // Example: "img_640x480" gives 640 by 480, which resizeImage then fits into the box. A
        // part that is not a number makes Integer.parseInt throw out of the bind.
        String original = message.getMedia_content();
        if (!TextUtils.isEmpty(original) && original.contains("_")) {
            String size = original.split("_")[1];
            if (size.contains("x")) {
                String widthText = size.split("x")[0];
                String heightText = size.split("x")[1];

                FrameLayout.LayoutParams imageParams = resizeImage(Integer.parseInt(widthText), Integer.parseInt(heightText), content);
                width = imageParams.width;
                height = imageParams.height;
            } else {
                resizeImage(0, 0, content);
            }
        } else {
            resizeImage(0, 0, content);
        }

        // With no size from the name, only the bounds of the local file are decoded:
        // inJustDecodeBounds fills outWidth and outHeight without loading the pixels.
        if ((width == 0 || height == 0) && !TextUtils.isEmpty(message.getLocal_media())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(message.getLocal_media(), options);
            FrameLayout.LayoutParams imageParams = resizeImage(options.outWidth, options.outHeight, content);
            width = imageParams.width;
            height = imageParams.height;
        }

        // The local file wins over the remote media content. The sized loaders run only when both
        // sides came out positive; WRAP_CONTENT is negative, so an unsized box uses the plain
        // loaders.
        if (!TextUtils.isEmpty(message.getLocal_media())) {

            if (width > 0 && height > 0) {
                ImageLoader.loadChatFileSized(ChatActivity.this, content, new File(message.getLocal_media()), true, width, height);
            } else {
                ImageLoader.loadChatFile(ChatActivity.this, content, new File(message.getLocal_media()), true);
            }
        } else {

            if (width > 0 && height > 0) {
                ImageLoader.loadChatImageSized(ChatActivity.this, content, message.getMedia_content(), true, width, height);
            } else {
                ImageLoader.loadChatImage(ChatActivity.this, content, message.getMedia_content(), true);
            }
        }
        final int finalWidth = width;
        final int finalHeight = height;
        // The viewer gets the local path, or the remote content if there is none, plus the
        // thumbnail size as extras. The transition pairs this ImageView with the name
        // shared_element_photo. Nothing opens when both paths are empty.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String local_media = message.getLocal_media();

                if (TextUtils.isEmpty(local_media)) {
                    local_media = message.getMedia_content();
                }

                if (!TextUtils.isEmpty(local_media)) {
                    ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ChatActivity.this, new Pair<View, String>(content, "shared_element_photo"));
                    Intent intent = new Intent(ChatActivity.this, PhotoActivity.class);
                    intent.putExtra("image_url", local_media);
                    intent.putExtra("extra_photo_thumbnail_width", finalWidth);
                    intent.putExtra("extra_photo_thumbnail_height", finalHeight);
                    ActivityCompat.startActivity(ChatActivity.this, intent, activityOptions.toBundle());
                }
            }
        });
        bindLongClick(content, message);
    }

    /**
     * Puts the static level drawable back on whichever icon is animating and forgets it. With
     * neither set it does nothing.
     */
    private void stopAudioAnimation() {
        if (sentAudioImage != null) {
            sentAudioImage.setImageResource(R.drawable.chat_item_audio_sent_playing_level);
            sentAudioImage = null;
        }

        if (receivedAudioImage != null) {
            receivedAudioImage.setImageResource(R.drawable.chat_item_audio_received_playing_level);
            receivedAudioImage = null;
        }
    }

    private void bindAudioSent(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message, true);
        bindSendStatus(holder, message);
        bindTime(holder, message);

        TextView size = holder.$view(R.id.audio_size);
        // The duration label appears only when local_state is 1. BizUtils.getAudioDurationText
        // reads it from media_content.
        if (message.getLocal_state() == 1) {
            size.setText(BizUtils.getAudioDurationText(message.getMedia_content()));
            size.setVisibility(View.VISIBLE);
        } else {
            size.setVisibility(View.GONE);
        }

        final View content_container = holder.$view(R.id.content_container);

        // Whole bubble is the play control. The id comparison against the shared player is what
        // lets a second tap on the same row stop it.
        content_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lez", message.get_id() + "-----sent-messageId");
                Log.e("lez", player.getPlayingId() + "-----sent-playMsgId");
                // Tapping the row whose id player.getPlayingId() holds calls player.stopPlay() and resets the icon.
                // Any other row does the same and then starts its own animation and audio.
                if (message.get_id() == player.getPlayingId()) {
                    player.stopPlay();
                    stopAudioAnimation();
                } else {
                    player.stopPlay();
                    stopAudioAnimation();
                    sentAudioImage = ViewLess.$(v, R.id.audio_view);
                    sentAudioImage.setImageResource(R.drawable.ic_chat_sent_playing_anim);
                    ((AnimationDrawable) sentAudioImage.getDrawable()).start();
                    // A local recording plays straight from its file through playAudioFile.
                    // Otherwise the presenter gets the remote content and the message id.
                    if (!TextUtils.isEmpty(message.getLocal_media())) {
                        playAudioFile(new File(message.getLocal_media()), message.get_id());
                    } else {
                        chatPresenter.playAudio(message.getMedia_content(), message.get_id());
                    }
                }
            }
        });

        bindLongClick(content_container, message);
    }

    /**
     * Sent gift: the name and price get string-resource prefixes, and the picture is loaded small
     * from media_content.
     */
    private void bindGiftSent(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message, true);
        bindSendStatus(holder, message);
        bindTime(holder, message);

        View content_container = holder.$view(R.id.content_container);

        final TextView name = holder.$view(R.id.name);
        TextView price = holder.$view(R.id.price);
        ImageView pic = holder.$view(R.id.pic);

        name.setText(getString(R.string.chat_send_prefix) + message.getMedia_gift_name());
        price.setText(getString(R.string.chat_corns_tips) + message.getMedia_gift_price());
        ImageLoader.loadImageSmall(this, pic, message.getMedia_content());

        bindLongClick(content_container, message);
    }

    private void bindTruthSent(AdapterLess.RecyclerViewHolder holder, ChatMessage message) {
        bindAvatar(holder, message, true);
        bindSendStatus(holder, message);
        bindTime(holder, message);

        TextView content = holder.$view(R.id.content);
        content.setText(EmojiManager.getInstance().parseExpressions(this, message.getContent()));

        bindLongClick(content, message);

        RadioGroup radioGroup = holder.$view(R.id.answer_container);
        // Holders are recycled, so the group is emptied first or it would keep another row's
        // answer buttons.
        radioGroup.removeAllViews();

        radioGroup.setVisibility(message.isLocal_show_qa() ? View.VISIBLE : View.GONE);

        if (message.isLocal_show_qa()) {
            // Answers are stored as one string joined by <br/>, as requestTruth builds it, and
            // each becomes a RadioButton. Example: "Yes<br/>No" gives two buttons.
            String[] answers = message.getMedia_answers().split("<br/>");
            for (int i = 0; i < answers.length; i++) {
                final RadioButton answerButton = (RadioButton) LayoutInflater.from(this)
                        .inflate(R.layout.activity_chat_item_answer_item, radioGroup, false);
                answerButton.setText(answers[i]);
                answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking an answer saves local_show_qa false, so the buttons stay hidden
                        // on every later bind. The chosen text then goes out as a plain message.
                        message.setLocal_show_qa(false);
                        DatabaseHolder.getLiteOrm().update(message);
                        chatPresenter.sendText(answerButton.getText().toString());
                    }
                });
                radioGroup.addView(answerButton);
            }
        }
    }

    private void bindTextReceived(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message, false);
        bindTime(holder, message);

        View content_container = holder.$view(R.id.content_container);
        TextView content = holder.$view(R.id.content);
        ImageView fireImage = holder.$view(R.id.fireimage);
        FrameLayout fireContainer = holder.$view(R.id.firecontainer);
        ProgressWheel progressWheel = holder.$view(R.id.fireprogress);
        TextView progressText = holder.$view(R.id.fireprogresstext);

        // Three looks: plain text; burn not started, with a placeholder and the fire icon; burn
        // started (local_show_fire), with the real text and the countdown. updateBurnProgress
        // recomputes the countdown on each rebind, which the tick loop triggers every 500 ms.
        if (!message.is_burn()) {
            content.setText(EmojiManager.getInstance().parseExpressions(this, message.getContent()));
            fireImage.setVisibility(View.GONE);
            fireContainer.setVisibility(View.GONE);
        } else {
            if (!message.isLocal_show_fire()) {
                content.setText(R.string.fire_default_text);
                fireImage.setVisibility(View.VISIBLE);
                fireContainer.setVisibility(View.GONE);
            } else {
                fireImage.setVisibility(View.GONE);
                fireContainer.setVisibility(View.VISIBLE);
                content.setText(EmojiManager.getInstance().parseExpressions(this, message.getContent()));
                updateBurnProgress(message, progressWheel, progressText);
            }
        }

        // The listener is set or cleared on every bind because a recycled container may still
        // carry a burn row's listener. A second tap while counting calls startBurnCountdown again,
        // which stores the current tick and so restarts the countdown.
        if (message.is_burn()) {
            content_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Male users without VIP only get the VIP dialog; everyone else starts the
                    // countdown.
                    if (UserSession.getUser().getGender() == Constant.GENDER_MALE &&
                            !UserSession.getUser().is_vip()) {
                        BizUtils.showVipDialog(ChatActivity.this,
                                getString(R.string.chat_burn_function_tips));
                    } else {
                        startBurnCountdown(message);
                    }
                }
            });
        } else {
            content_container.setOnClickListener(null);
        }

        bindLongClick(content_container, message);
    }

    /**
     * Received image. Sizing works as in bindImageSent, but only from the media_content name, with
     * no local-file fallback.
     */
    private void bindImageReceived(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        int height = 0;
        int width = 0;

        bindAvatar(holder, message, false);
        bindTime(holder, message);

        holder.$view(R.id.content_container);
        final ImageView content = holder.$view(R.id.content);
        TextView fireContainer = holder.$view(R.id.firecontainer);

        String original = message.getMedia_content();
        if (!TextUtils.isEmpty(original) && original.contains("_")) {
            String size = original.split("_")[1];
            if (size.contains("x")) {
                String widthText = size.split("x")[0];
                String heightText = size.split("x")[1];

                FrameLayout.LayoutParams imageParams = resizeImage(Integer.parseInt(widthText), Integer.parseInt(heightText), content);
                width = imageParams.width;
                height = imageParams.height;
            } else {
                resizeImage(0, 0, content);
            }
        } else {
            resizeImage(0, 0, content);
        }

        // Plain image: the fire overlay is hidden, the image loads sized when a size is known, and
        // a tap opens the viewer with the remote content.
        if (!message.is_burn()) {
            fireContainer.setVisibility(View.GONE);

            if (width > 0 && height > 0) {
                ImageLoader.loadChatImageSized(this, content, message.getMedia_content(), false, width, height);

            } else {
                ImageLoader.loadChatImage(this, content, message.getMedia_content(), false);
            }

            final int finalWidth = width;
            final int finalHeight = height;
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(ChatActivity.this, new Pair<View, String>(content, "shared_element_photo"));

                    Intent intent = new Intent(ChatActivity.this, PhotoActivity.class);
                    intent.putExtra("image_url", message.getMedia_content());
                    intent.putExtra("extra_photo_thumbnail_width", finalWidth);
                    intent.putExtra("extra_photo_thumbnail_height", finalHeight);
                    ActivityCompat.startActivity(ChatActivity.this, intent, activityOptions.toBundle());
                }
            });
            bindLongClick(content, message);
        } else {
            // Burn images are shown blurred. The tap only brings up the VIP dialog for male users
            // without VIP. Viewing is by holding, which opens a full-size popup for as long as the
            // finger stays down.
            fireContainer.setVisibility(View.VISIBLE);

            ImageLoader.loadChatImageBlurred(this, content, message.getMedia_content());

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.getUser().getGender() == Constant.GENDER_MALE &&
                            !UserSession.getUser().is_vip()) {
                        BizUtils.showVipDialog(ChatActivity.this,
                                getString(R.string.chat_burn_function_tips));
                    }
                }
            });
            // The popup shows the local file, or the remote content if there is none. Nothing
            // opens when both are empty, and false leaves the press unconsumed.
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false here leaves the long press unconsumed, so male non-VIP
                    // users get no popup. Their tap already shows the VIP dialog.
                    if (UserSession.getUser().getGender() == Constant.GENDER_MALE &&
                            !UserSession.getUser().is_vip()) {
                        return false;
                    }

                    String local_media = message.getLocal_media();

                    if (TextUtils.isEmpty(local_media)) {
                        local_media = message.getMedia_content();
                    }

                    if (TextUtils.isEmpty(local_media)) {
                        return false;
                    }

                    burnImagePopup = new BigPicPopup(ChatActivity.this, local_media);

                    //设置popupWindow的显示位置，此处是在屏幕中部显示
                    burnImagePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                    // Marks that the popup opened in this gesture. The MOVE case reads the flag to
                    // keep the list from taking over the touch.
                    content.setTag(R.id.content, true);

                    return true;
                }
            });
            // DOWN clears the flag. MOVE, once the popup is open, stops the parent list from
            // intercepting, so the hold is not turned into a scroll. UP closes the popup and
            // removes the message from the list and the database 200 ms later. CANCEL only closes
            // it. Returning false lets long-click detection run.
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            content.setTag(R.id.content, false);
                            return false;

                        case MotionEvent.ACTION_MOVE:
                            if ((Boolean) content.getTag(R.id.content)) {
                                content.getParent().requestDisallowInterceptTouchEvent(true);
                                return true;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            content.getParent().requestDisallowInterceptTouchEvent(false);
                            if (burnImagePopup != null && burnImagePopup.isShowing()) {
                                burnImagePopup.dismiss();
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (adapter != null) {
                                                chatPresenter.getMessages().remove(message);
                                                DatabaseHolder.getLiteOrm().delete(message);
                                                adapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 200);
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            content.getParent().requestDisallowInterceptTouchEvent(false);
                            if (burnImagePopup != null && burnImagePopup.isShowing()) {
                                burnImagePopup.dismiss();
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Received audio follows the same three looks as received text. The burn placeholder is a
     * media string, and the duration label is shown only for non-burn messages.
     */
    private void bindAudioReceived(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message, false);
        bindTime(holder, message);

        View content_container = holder.$view(R.id.content_container);

        TextView size = holder.$view(R.id.audio_size);
        TextView content = holder.$view(R.id.content);
        ImageView fireImage = holder.$view(R.id.fireimage);
        FrameLayout fireContainer = holder.$view(R.id.firecontainer);
        ProgressWheel progressWheel = holder.$view(R.id.fireprogress);
        TextView progressText = holder.$view(R.id.fireprogresstext);

        // Plain audio shows the duration from media_content and hides the placeholder text and
        // both fire views.
        if (!message.is_burn()) {
            size.setText(BizUtils.getAudioDurationText(message.getMedia_content()));
            size.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            fireImage.setVisibility(View.GONE);
            fireContainer.setVisibility(View.GONE);
        } else {
            if (!message.isLocal_show_fire()) {
                content.setText(R.string.fire_default_mediatext);
                content.setVisibility(View.VISIBLE);
                fireImage.setVisibility(View.VISIBLE);
                fireContainer.setVisibility(View.GONE);

                size.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.GONE);
                size.setVisibility(View.GONE);
                fireImage.setVisibility(View.GONE);
                fireContainer.setVisibility(View.VISIBLE);
                updateBurnProgress(message, progressWheel, progressText);
            }
        }

        // For a burn message the countdown starts and playback carries on below; a male user
        // without VIP gets only the dialog and no playback. Received audio is always played
        // through the presenter with the remote content; no local-file branch is used here.
        content_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.is_burn()) {
                    if (UserSession.getUser().getGender() == Constant.GENDER_MALE &&
                            !UserSession.getUser().is_vip()) {
                        BizUtils.showVipDialog(ChatActivity.this,
                                getString(R.string.chat_burn_function_tips));
                        return;
                    } else {
                        startBurnCountdown(message);
                    }
                }

                Log.e("lez", message.get_id() + "-----receive-messageId");
                Log.e("lez", player.getPlayingId() + "-----receive-playMsgId");
                // Same toggle as sent audio, but the received icon and its animation are used.
                if (message.get_id() == player.getPlayingId()) {
                    player.stopPlay();
                    stopAudioAnimation();
                } else {
                    player.stopPlay();
                    stopAudioAnimation();

                    receivedAudioImage = ViewLess.$(v, R.id.audio_view);
                    receivedAudioImage.setImageResource(R.drawable.ic_chat_received_playing_anim);
                    ((AnimationDrawable) receivedAudioImage.getDrawable()).start();

                    chatPresenter.playAudio(message.getMedia_content(), message.get_id());
                }
            }
        });

        bindLongClick(content_container, message);
    }

    /**
     * Received gift: the same layout fields as the sent one, with an accept prefix on the name.
     */
    private void bindGiftReceived(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        bindAvatar(holder, message, false);
        bindTime(holder, message);

        View content_container = holder.$view(R.id.content_container);
        TextView name = holder.$view(R.id.name);
        TextView price = holder.$view(R.id.price);
        ImageView pic = holder.$view(R.id.pic);

        name.setText(getString(R.string.chat_accept_tips) + message.getMedia_gift_name());
        price.setText(getString(R.string.chat_corns_tips) + message.getMedia_gift_price());
        ImageLoader.loadImageSmall(this, pic, message.getMedia_content());

        bindLongClick(content_container, message);

    }

    private void bindTruthReceived(AdapterLess.RecyclerViewHolder holder, ChatMessage message) {
        bindAvatar(holder, message, false);
        bindTime(holder, message);

        TextView content = holder.$view(R.id.content);
        content.setText(EmojiManager.getInstance().parseExpressions(this, message.getContent()));

        bindLongClick(content, message);

        RadioGroup radioGroup = holder.$view(R.id.answer_container);
        radioGroup.removeAllViews();

        radioGroup.setVisibility(message.isLocal_show_qa() ? View.VISIBLE : View.GONE);

        if (message.isLocal_show_qa()) {
            // Same <br/> split as bindTruthSent. The difference is the send call in the click
            // below.
            String[] answers = message.getMedia_answers().split("<br/>");
            for (int i = 0; i < answers.length; i++) {
                final RadioButton answerButton = (RadioButton) LayoutInflater.from(this)
                        .inflate(R.layout.activity_chat_item_answer_item, radioGroup, false);
                answerButton.setText(answers[i]);
                answerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message.setLocal_show_qa(false);
                        DatabaseHolder.getLiteOrm().update(message);
                        // A received question is answered through sendAnswer; a sent one uses
                        // sendText.
                        chatPresenter.sendAnswer(answerButton.getText().toString());
                    }
                });
                radioGroup.addView(answerButton);
            }
        }

        bindLongClick(content, message);
    }

    /**
     * A single line: sender name plus a fixed string. No avatar, time or long click is bound, so
     * these rows cannot be deleted by long press.
     */
    private void bindGiftOpenedReceived(AdapterLess.RecyclerViewHolder holder, ChatMessage message) {
        TextView content = holder.$view(R.id.text);
        content.setText(message.getName() + getString(R.string.chat_got_gift));
    }

    /**
     * The partner's local_to_name sits between a prefix and a suffix string, again with no avatar,
     * time or long click.
     */
    private void bindGiftOpenedSent(AdapterLess.RecyclerViewHolder holder, ChatMessage message) {
        TextView content = holder.$view(R.id.text);
        content.setText(getString(R.string.chat_got_prefix_tips) + message.getLocal_to_name()
                + getString(R.string.chat_got_suffix_tips));
    }


    /**
     * Marks the message as opened and records the current burnTick as its start. The message is
     * also kept for onDestroy. adapter must already exist, which holds here because only a bound
     * row can be tapped.
     */
    private void startBurnCountdown(final ChatMessage message) {
        message.setLocal_show_fire(true);
        burnStartTicks.put(message.get_id(), burnTick);
        burnMessages.put(message.get_id(), message);
        // The loop is started only when no tick message is pending, so all countdowns share one
        // 500 ms loop.
        if (!tickHandler.hasMessages(4097)) {
            tickHandler.sendEmptyMessageDelayed(4097, 500);
        }
        // The rebind switches the row to its countdown look at once, without waiting for the first
        // tick.
        adapter.notifyDataSetChanged();
    }

    /**
     * Works out the countdown from ticks at bind time. Text gets one second per started block of
     * six characters of the parsed spannable; audio gets its duration in seconds; any other type
     * gets zero. Example: 13 characters give 13/6 = 2, plus 1 for the remainder, so 3 seconds, or
     * 6 ticks.
     */
    private void updateBurnProgress(final ChatMessage message,
                                    ProgressWheel wheel, TextView text) {
        int maxTicks = 0;
        int mediaType = message.getMedia_type();
        if (mediaType == 0) {
            SpannableString parsed = EmojiManager.getInstance().parseExpressions(this, message.getContent());
            maxTicks = parsed.length() / 6 + (parsed.length() % 6 == 0 ? 0 : 1);
        } else if (mediaType == Constant.MEDIA_TYPE_AUDIO) {
            maxTicks = (int) BizUtils.getAudioDurationSeconds(message.getMedia_content());
        }

        // SparseIntArray.get returns 0 for an id with no entry, so such a row counts from tick 0.
        int startTick = burnStartTicks.get(message.get_id());
        wheel.setInstantProgress((float) (burnTick - startTick) / (maxTicks * 2));

        // Continuing the example: after 4 ticks the wheel is at 4/6 and the label shows 3 - 4/2 =
        // 1. Once elapsed passes the limit the label shows 0.
        int secondsLeft = (maxTicks * 2 - (burnTick - startTick)) >= 0 ?
                (maxTicks - (burnTick - startTick) / 2) : 0;
        text.setText(secondsLeft + "");

        // Expired: the countdown is forgotten, and the tick loop stops when none remain. 200 ms
        // later the message leaves the list and the database. With maxTicks 0 this happens on the
        // first bind.
        if ((burnTick - startTick) >= maxTicks * 2) {
            burnStartTicks.delete(message.get_id());
            burnMessages.delete(message.get_id());
            if (burnStartTicks.size() == 0) {
                tickHandler.removeCallbacksAndMessages(null);
            }

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adapter != null) {
                            chatPresenter.getMessages().remove(message);
                            DatabaseHolder.getLiteOrm().delete(message);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    private void bindSendStatus(AdapterLess.RecyclerViewHolder holder, final ChatMessage message) {
        ProgressBar progress = holder.$view(R.id.progress);
        ImageView error = holder.$view(R.id.error);

        // local_state 0 shows the spinner, 2 the error icon, and any other value neither.
        if (message.getLocal_state() == 0) {
            progress.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
        } else if (message.getLocal_state() == 2) {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
        }

        // The listener is set in every state but can only be tapped while the error icon is
        // visible. It hands the same message back to chatPresenter.resendMessage.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.resendMessage(message);
            }
        });
    }

    /**
     * The time header appears only for messages flagged local_show_time, formatted as relative
     * time by BizUtils.
     */
    private void bindTime(AdapterLess.RecyclerViewHolder holder, ChatMessage message) {
        View timeContainer = holder.$view(R.id.time_container);
        TextView time = holder.$view(R.id.time);

        if (message.isLocal_show_time()) {
            time.setText(BizUtils.formatRelativeTime(message.getTime()));
            timeContainer.setVisibility(View.VISIBLE);
        } else {
            timeContainer.setVisibility(View.GONE);
        }
    }

    private void bindAvatar(AdapterLess.RecyclerViewHolder holder, final ChatMessage message, boolean sent) {
        ImageView avatar = holder.$view(R.id.avatar);
        // Tapping an avatar opens the profile of the message's sender. The User is built from
        // from_id (parsed as a long), avatar and name.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User sender = new User();
                sender.setUid(Long.parseLong(message.getFrom_id()));
                sender.setAvatar(message.getAvatar());
                sender.setNickname(message.getName());

                Bundle bundle = new Bundle();
                bundle.putSerializable("key_user", sender);
                Intent intent = new Intent(ChatActivity.this, ProfileActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // For received rows in a chat with Constant.SYSTEM_KEFU_UID, the avatar comes from
        // AppUrls.getAvatarUrl() and is disabled, so the tap above is not delivered.
        if (!sent && Constant.SYSTEM_KEFU_UID == user.getUid()) {
            ImageLoader.loadAvatar(this, avatar, AppUrls.getAvatarUrl(), 0);
            avatar.setEnabled(false);
        } else {
            // Sent rows show the session user's avatar and gender. Received rows show the
            // partner's from the presenter, not the avatar carried by the message.
            avatar.setEnabled(true);
            ImageLoader.loadAvatar(this, avatar,
                    sent ? UserSession.getCurrentAvatar() : chatPresenter.getUser().getAvatar(),
                    sent ? UserSession.getUserGender() : chatPresenter.getUser().getGender());
        }
    }

    /**
     * The message rides on the view's tag under R.id.tag_for_glide_other. onLongClick reads it
     * back, so all rows share one listener.
     */
    private void bindLongClick(View view, ChatMessage message) {
        view.setTag(R.id.tag_for_glide_other, message);
        view.setOnLongClickListener(this);
    }

    /**
     * Fits a picture into the chat_image_width_max by chat_image_height_max box, keeping its
     * aspect ratio. The result is written into the ImageView's params and returned. Either side
     * zero gives WRAP_CONTENT.
     */
    private FrameLayout.LayoutParams resizeImage(int fotoWidth, int fotoHeight, ImageView foto) {
        int containerMaxWidth = getResources().getDimensionPixelSize(R.dimen.chat_image_width_max);
        int containerMaxHeight = getResources().getDimensionPixelSize(R.dimen.chat_image_height_max);

        // The cast requires the ImageView to sit in a FrameLayout in each image row layout.
        FrameLayout.LayoutParams fotoParams = (FrameLayout.LayoutParams) foto.getLayoutParams();
        // Example with a 400 by 600 box: 800x300 is too wide only, giving 400 by 300*400/800 =
        // 150. 300x900 is too tall only, giving 300*600/900 = 200 by 600.
        if (fotoWidth != 0 && fotoHeight != 0) {

            if (fotoWidth > containerMaxWidth && fotoHeight < containerMaxHeight) {
                fotoParams.width = containerMaxWidth;
                fotoParams.height = fotoHeight * containerMaxWidth / fotoWidth;
            } else if (fotoHeight > containerMaxHeight && fotoWidth < containerMaxWidth) {
                fotoParams.width = fotoWidth * containerMaxHeight / fotoHeight;
                fotoParams.height = containerMaxHeight;
            } else if (fotoHeight > containerMaxHeight && fotoWidth > containerMaxWidth) {
                // Both sides too big: the cross products choose the tighter side. For 1000x1200,
                // 1200*400 = 480000 is not above 1000*600 = 600000, so width wins, giving 400 by
                // 480.
                if (fotoHeight * containerMaxWidth > fotoWidth * containerMaxHeight) {
                    fotoParams.width = fotoWidth * containerMaxHeight / fotoHeight;
                    fotoParams.height = containerMaxHeight;
                } else {
                    fotoParams.width = containerMaxWidth;
                    fotoParams.height = fotoHeight * containerMaxWidth / fotoWidth;
                }
            } else {
                // Fitting pictures keep their size. So does one that is over the limit on one side
                // but exactly at the limit on the other, since no branch above matches it.
                fotoParams.width = fotoWidth;
                fotoParams.height = fotoHeight;
            }
        } else {
            fotoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            fotoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        foto.setLayoutParams(fotoParams);
        return fotoParams;
    }

    /**
     * The success callback resets both icons whatever the Boolean is. The references stay set, and
     * stopAudioAnimation clears them later; a failed playback calls it at once.
     */
    @Override
    public void playAudioFile(File file, final long messageId) {
        // Any playback stops and the id is recorded first, so getPlayingId matches this message
        // and a second tap on the same row stops it.
        player.stopPlay();
        player.setPlayingId(messageId);

        // Playing runs on an io thread and reports on the main thread, where the icons can be
        // changed.
        player.play(com.github.piasy.rxandroidaudio.PlayConfig.file(file).build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (receivedAudioImage != null) {
                            receivedAudioImage.setImageResource(R.drawable.chat_item_audio_received_playing_level);
                        }
                        if (sentAudioImage != null) {
                            sentAudioImage.setImageResource(R.drawable.chat_item_audio_sent_playing_level);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        stopAudioAnimation();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == commonAudioButton) {
            // Switches to the hold-to-talk bar and closes any open panel and the keyboard.
            commonControlContainer.setVisibility(View.GONE);
            audioControlContainer.setVisibility(View.VISIBLE);
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(extendContainer);
        } else if (v == commonAddButton || v == audioAddButton) {
            showCommonPanel();
        } else if (v == commonFireButton || v == audioFireButton) {
            // Leaves burn mode. The bar turns white again and the items go back in the order gift,
            // album, truth, fire, extra. The items hidden in burn mode show again, and the fire
            // buttons on both bars go away.
            fireMode = 0;
            showCommonPanel();
            controlContainer.setBackgroundColor(0xFFFFFFFF);
            extendFeatureContainer.removeAllViews();
            extendFeatureContainer.addView(extendItemGift, extendItemGift.getLayoutParams());
            extendFeatureContainer.addView(extendItemAlbum, extendItemAlbum.getLayoutParams());
            extendFeatureContainer.addView(extendItemTruth, extendItemTruth.getLayoutParams());
            extendFeatureContainer.addView(extendItemFire, extendItemFire.getLayoutParams());
            extendFeatureContainer.addView(extendItemExtra, extendItemExtra.getLayoutParams());
            extendItemGift.setVisibility(View.VISIBLE);
            extendItemTruth.setVisibility(View.VISIBLE);
            extendItemFire.setVisibility(View.VISIBLE);
            commonFireButton.setVisibility(View.GONE);
            audioFireButton.setVisibility(View.GONE);
        } else if (v == commonSendButton) {
            // getInputText() returns this field's text. Clearing it before sendInputText would
            // leave anything reading it there with an empty string.
            if (BizUtils.containsBlockedWord(commonEditText.getText().toString())) {
                showToast(UserSession.getContext().getString(R.string.toast_word_bad));
            } else {
                chatPresenter.sendInputText();
                commonEditText.setText("");
            }
        } else if (v == commonEmojiButton) {
            showCommonPanel();
        } else if (v == commonEditText) {
            // nothing to do
        } else if (v == audioKeyboardButton) {
            showCommonPanel();
        } else if (v == extendItemGift) {
            // The gift shop gets the chat partner under key_gift_receiver.
            Intent giftIntent = new Intent(this, GiftShopActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_gift_receiver", chatPresenter.getUser());
            giftIntent.putExtras(bundle);
            startActivity(giftIntent);
        } else if (v == extendItemAlbum) {
            // This request code is the one onActivityResult checks for the picked image.
            new com.drametec.monking.third.multi_image_selector.MultiImageSelector(this).single().start(this, Constant.REQUEST_CODE_IMAGE);
        } else if (v == extendItemTruth) {
            // RecordLimiter checks, per partner uid, whether too many questions are still
            // unanswered. Otherwise a loading message covers requestTruth until it completes or
            // fails.
            if (RecordLimiter.isQaLimitReached(chatPresenter.getUser().getUid())) {
                showToast("对方已经2个问题没有回答了，等TA一会儿吧");
            } else {
                showLoadingMessage(getString(R.string.chat_sending_turth));
                requestTruth();
            }
        } else if (v == extendItemFire) {
            // Male users without VIP get the VIP dialog and stay in normal mode.
            if (UserSession.getUser().getGender() == Constant.GENDER_MALE &&
                    !UserSession.getUser().is_vip()) {
                BizUtils.showVipDialog(this, getString(R.string.chat_burn_function_tips));
            } else {
                // Burn mode: isBurnMode now returns true for the presenter's sends. The
                // background's alpha byte is 00, so it is fully transparent. Album moves first;
                // gift, truth and fire turn INVISIBLE and keep their grid slots. The fire buttons
                // appear on both bars as the way back.
                fireMode = 1;
                controlContainer.setBackgroundColor(0x00E3E3E3);
                extendFeatureContainer.removeAllViews();
                extendFeatureContainer.addView(extendItemAlbum, extendItemAlbum.getLayoutParams());
                extendFeatureContainer.addView(extendItemGift, extendItemGift.getLayoutParams());
                extendFeatureContainer.addView(extendItemTruth, extendItemTruth.getLayoutParams());
                extendFeatureContainer.addView(extendItemFire, extendItemFire.getLayoutParams());
                extendFeatureContainer.addView(extendItemExtra, extendItemExtra.getLayoutParams());
                extendItemGift.setVisibility(View.INVISIBLE);
                extendItemTruth.setVisibility(View.INVISIBLE);
                extendItemFire.setVisibility(View.INVISIBLE);
                commonFireButton.setVisibility(View.VISIBLE);
                audioFireButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every view given this listener was tagged in bindLongClick. The dialog has one delete
        // item, and returning true consumes the press.
        final ChatMessage message = (ChatMessage) v.getTag(R.id.tag_for_glide_other);

        final CommonDialog dialog = new CommonDialog(this);
        dialog.addListItem(getString(R.string.common_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMessage(message);
                dialog.dismiss();
            }
        });
        dialog.hideTitle();
        dialog.hideCancel();
        dialog.hideConfirm();
        dialog.show();
        return true;
    }

    /**
     * The list changes only when the database reports a deleted row.
     */
    private void deleteMessage(ChatMessage message) {
        int deleted = DatabaseHolder.getLiteOrm().delete(message);
        if (deleted > 0) {
            chatPresenter.getMessages().remove(message);
            adapter.notifyDataSetChanged();

            // 删除会话
            if (chatPresenter.getMessages().size() == 0) {
                // An empty list may hold only one page, so the database is counted for any message
                // from or to the partner. With none left, the conversation row is deleted and the
                // screen closes.
                QueryBuilder<ChatMessage> queryBuilder = QueryBuilder.create(ChatMessage.class).where(
                        "from_id = ? or to_id = ?",
                        new String[]{chatPresenter.getUser().getUid() + "", chatPresenter.getUser().getUid() + ""}
                );
                long count = DatabaseHolder.getLiteOrm().queryCount(queryBuilder);
                if (count == 0) {
                    WhereBuilder conversationWhereBuilder = WhereBuilder.create(ChatConversation.class).where(
                            "user_id = ?", new String[]{chatPresenter.getUser().getUid() + ""}
                    );
                    DatabaseHolder.getLiteOrm().delete(conversationWhereBuilder);
                    finish();
                }
            }
            // The toast shows after any successful delete, including the one that closes the
            // screen.
            showToast(getString(R.string.chat_delete_message_sucess));
        }
    }

    /**
     * Brings back the text bar in place of the audio bar and focuses the field.
     */
    private void showCommonPanel() {
        commonControlContainer.setVisibility(View.VISIBLE);
        audioControlContainer.setVisibility(View.GONE);
        commonEditText.requestFocus();
    }

    /**
     * Builds one seven-column GridView per page from EmojiManager. All grids share this activity
     * as their item listener.
     */
    protected void initEmojiPanel() {
        List<List<String>> pages = EmojiManager.getInstance().getEmojiPages();

        emojiViews = new ArrayList<View>();
        for (int i = 0; i < pages.size(); i++) {
            List<String> page = pages.get(i);
            GridView gridView = new GridView(this);
            gridView.setOnItemClickListener(this);
            gridView.setNumColumns(7);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setGravity(Gravity.CENTER);
            gridView.setAdapter(AdapterLess.$base(
                    this, page, R.layout.view_emoji_grid_item, new AdapterLess.CallBack<String>() {
                        @Override
                        public View getView(int position, View convertView, AdapterLess.ViewHolder holder, String value) {
                            TextView textView = holder.$view(convertView, R.id.emoji_icon);
                            ImageView delImage = holder.$view(convertView, R.id.emoji_icon_del);

                            // The entry "x" is the delete key, drawn as an icon with the text
                            // hidden. Other entries are shown as emoji text.
                            if ("x".equals(value)) {
                                delImage.setImageResource(R.drawable.emoji_del);

                                delImage.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.INVISIBLE);
                            } else {
                                textView.setText(value);

                                delImage.setVisibility(View.INVISIBLE);
                                textView.setVisibility(View.VISIBLE);
                            }
                            return convertView;
                        }
                    }
            ));
            emojiViews.add(gridView);
        }

        // The indicator follows the pager. The listener added through it keeps emojiPage current.
        emojiViewPager.setAdapter(new ViewPagerAdapter(emojiViews));

        emojiIndicator.setViewPager(emojiViewPager);
        emojiIndicator.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // record the current page
                emojiPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The tapped value comes from the grid of the page recorded in emojiPage. Other values are
     * appended at the end of the field, not at the cursor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String value = (String)
                ((GridView) emojiViews.get(emojiPage)).getAdapter().getItem(position);

        if ("x".equals(value)) {
            // Delete removes the character before the cursor, or both halves of a surrogate pair.
            // Example: "a" followed by one two-char emoji, cursor at 3: the char at 1 is a high
            // surrogate, so chars 1 to 3 go.
            int selection = commonEditText.getSelectionStart();
            String text = commonEditText.getText().toString();
            if (selection > 0) {

                // At cursor 1 the substring would start at -1 and throws. The catch falls through
                // to deleting one char.
                try {
                    String tail = text.substring(selection - 2);
                    if (Character.isHighSurrogate(tail.charAt(0))) {
                        commonEditText.getText().delete(selection - 2, selection);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                commonEditText.getText().delete(selection - 1, selection);
            }
        } else {
            commonEditText.append(value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result with RESULT_OK is handled. The first picked path is scaled by
        // BitmapLess.$thumbnail with 600 and 800, saved as JPEG at quality 90, and that file is
        // sent with the bitmap's width and height.
        if (requestCode == Constant.REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            List<String> selected = data.getStringArrayListExtra("select_result");
            if (selected != null && selected.size() > 0) {
                String path = selected.get(0);
                Bitmap src = com.zallavex.lesscode.core.BitmapLess.$thumbnail(path, 600, 800);
                String filePath = com.zallavex.lesscode.core.BitmapLess.$save(src, Bitmap.CompressFormat.JPEG,
                        90, this);
                chatPresenter.sendImage(filePath, src.getWidth(), src.getHeight());
            } else {
                CustomToast.show(ChatActivity.this, getString(R.string.chat_no_select_photo));
            }
        }
    }


    /**
     * Shows the pressed look, then records only when both storage and microphone permission are
     * granted. Otherwise it requests them and only reports a refusal. A grant does not start this
     * take; the next press finds the permissions in place.
     */
    private void onRecordPress() {
        audioRecordButton.setText(getString(R.string.chat_release_speek));
        audioRecordButton.setBackgroundResource(R.drawable.chat_control_record_bg_pressed);

        boolean hasPermission = RxPermissions.getInstance(getApplicationContext())
                .isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                RxPermissions.getInstance(getApplicationContext())
                        .isGranted(Manifest.permission.RECORD_AUDIO);

        if (!hasPermission) {
            RxPermissions.getInstance(getApplicationContext())
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (!granted) {
                                Toast.makeText(getApplicationContext(), "您的权限被拒绝，无法使用录音功能。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        // Runs as one chain on io threads: play the start cue, create the file, prepare
        // MediaRecorder (MIC, MPEG_4, AAC), play the ready cue, start recording, then stream
        // amplitude. Each step waits for the Single before it. The chain is bound to the activity
        // lifecycle and kept for stopRecording.
        recordSubscription = Single.just(true)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> call(Boolean ready) {
                        LogLess.$d("to play audio_record_start: " + R.raw.audio_record_start);
                        return player.play(com.github.piasy.rxandroidaudio.PlayConfig.res(getApplicationContext(), R.raw.audio_record_start).build());
                    }
                })
                .doOnSuccess(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        LogLess.$d("audio_record_start play finished");
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean ready) {
                        // Takes go to the package-named folder on external storage, under audio,
                        // which is created if missing. Each is named by System.nanoTime() with
                        // .file.m4a, so names do not repeat.
                        String audioDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + getPackageName() + File.separator + "audio" + File.separator;
                        if (!new File(audioDir).exists()) {
                            new File(audioDir).mkdirs();
                        }
                        recordFile = new File(audioDir + System.nanoTime() + ".file.m4a");
                        LogLess.$d("to prepare record");
                        return recorder.prepareRecord(MediaRecorder.AudioSource.MIC,
                                MediaRecorder.OutputFormat.MPEG_4,
                                MediaRecorder.AudioEncoder.AAC,
                                recordFile);
                    }
                })
                .doOnSuccess(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        LogLess.$d("prepareRecord success");
                    }
                })
                .flatMap(new Func1<Boolean, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> call(Boolean ready) {
                        LogLess.$d("to play audio_record_ready: " + R.raw.audio_record_ready);
                        return player.play(com.github.piasy.rxandroidaudio.PlayConfig.res(getApplicationContext(), R.raw.audio_record_ready).build());
                    }
                })
                .doOnSuccess(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        LogLess.$d("audio_record_ready play finished");
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean ready) {
                        // This map runs on an io thread, so the popup change is posted to the
                        // main-thread handler, 200 ms later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordPopup.setRecordingState(0);
                            }
                        }, 200);
                        return recorder.startRecord();
                    }
                })
                .doOnSuccess(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        LogLess.$d("startRecord success");
                    }
                })
                // 启动声音强度监听
                .toObservable()
                .flatMap(new Func1<Boolean, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Boolean previous) {
                        return com.github.piasy.rxandroidaudio.RxAmplitude.from(recorder);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer amplitude) {
                        // Each amplitude sample sets the popup level. When recorder.progress()
                        // equals 60 the take stops as if released and the limit toast shows.
                        int progress = recorder.progress();
                        LogLess.$d("amplitude: " + amplitude + ", progress: " + progress);

                        setRecordLevel(amplitude);

                        // handle audio limit
                        if (progress == 60) {
                            showToast(getString(R.string.chat_record_upto_limit_time));
                            stopRecording();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Created during field initialisation on the main thread, so it posts to the main looper.
     * startRecording uses it from an io thread.
     */
    private Handler handler = new Handler();

    /**
     * Hold-to-talk: press starts, release or cancel stops, and moving updates the cancel state.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下动作
                    onRecordPress();
                    break;
                case MotionEvent.ACTION_UP: // 结束动作
                    stopRecording();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateRecordTouch(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    stopRecording();
                    break;
            }
            return true;
        }
    };

    /**
     * Restores the button, hides the popup and ends the amplitude stream. Then it either drops the
     * take or finishes and sends it.
     */
    private void stopRecording() {
        audioRecordButton.setText(getString(R.string.chat_press_speek));
        audioRecordButton.setBackgroundResource(R.drawable.chat_control_record_bg);

        dismissRecordPopup();

        LogLess.$d("touch to cancel:" + cancelRecord);

        if (recordSubscription != null && !recordSubscription.isUnsubscribed()) {
            recordSubscription.unsubscribe();
            recordSubscription = null;
        }

        // A cancelled take is stopped and dropped silently; the flag is reset for the next press.
        if (cancelRecord) {
            cancelRecord = false;
            recorder.stopRecord();
        } else {
            LogLess.$d("to play audio_record_end: " + R.raw.audio_record_end);
            // The subscribeOn placed after doOnSuccess still moves the whole chain, the end cue
            // included, to io; results come back on the main thread.
            player.play(com.github.piasy.rxandroidaudio.PlayConfig.res(getApplicationContext(), R.raw.audio_record_end).build())
                    .doOnSuccess(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            LogLess.$d("audio_record_end play finished");
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean ready) {
                            // The value from recorder.stopRecord() is read as the duration. Takes under 2
                            // are not passed on to sendAudio.
                            int duration = recorder.stopRecord();
                            return duration >= 2;
                        }
                    })
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean valid) {
                            // The send uses recordFile as set by the latest startRecording.
                            if (valid) {
                                chatPresenter.sendAudio(recordFile.getAbsolutePath());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    protected float touchStartY = 0f;
    /**
     * Set by updateRecordTouch while the finger is outside the record area. stopRecording reads it
     * and resets it.
     */
    protected boolean cancelRecord = false;

    /**
     * Outside the area the popup gets state 1 and the cancel text; back inside, state 0 and the
     * release text. The take is kept or dropped according to the last move before release.
     */
    private void updateRecordTouch(MotionEvent event) {
        if (isOutsideRecordArea(event.getX(), event.getY())) {
            recordPopup.setRecordingState(1);
            cancelRecord = true;
            audioRecordButton.setText(getString(R.string.chat_releaseing_speek));
        } else {
            recordPopup.setRecordingState(0);
            cancelRecord = false;
            audioRecordButton.setText(getString(R.string.chat_release_speek));
        }
    }

    /**
     * Amplitude 0 gives level 1 and 2 gives 3; 5 and above all give 6. Values below 0 pass through
     * unchanged.
     */
    private void setRecordLevel(int amplitude) {
        int level = amplitude + 1;
        if (level >= 6) {
            level = 6;
        }
        recordPopup.setVolumeLevel(level);
    }

    /**
     * x and y are relative to the button. Example: at 3x density 80 dp is 240 px, so on a 150 px
     * tall button y = -241 or 391 counts as outside, and y = 300 does not.
     */
    protected boolean isOutsideRecordArea(float x, float y) {
        // 超出按钮范围（上下各留80dp）则取消发送
        return x < 0 || x > audioRecordButton.getWidth()
                || y < -DisplayLess.$dp2px(80) || y > audioRecordButton.getHeight() + DisplayLess.$dp2px(80);
    }

    /**
     * Does nothing when the popup is not showing.
     */
    protected void dismissRecordPopup() {
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
        }
    }

    /**
     * Gives the contract the activity itself as lifecycle provider.
     */
    @Override
    public LifecycleProvider<ActivityEvent> getLifecycleProvider() {
        return this;
    }

    @Override
    public void setPresenter(ChatContract.ChatPresenter presenter) {
        this.chatPresenter = presenter;
    }

    /**
     * With the extension panel open, back only hides it; otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        boolean visible = true;
        if (extendContainer.getVisibility() == View.VISIBLE) {
            extendContainer.setVisibility(View.GONE);
            visible = false;
        }
        if (visible) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and detaches the recorder listener and the bus subscriptions before the
        // remaining cleanup.
        super.onDestroy();
        if (player != null) {
            player.stopPlay();
        }
        if (recorder != null) {
            recorder.setOnErrorListener(null);
        }
        subscriptions.unsubscribe();

        // Messages still in burnStartTicks were opened but had not run out. They are deleted from
        // the database now, using the message kept under the same key in burnMessages.
        int size = burnStartTicks.size();
        for (int i = 0; i < size; i++) {
            int key = burnStartTicks.keyAt(i);
            ChatMessage message = burnMessages.get(key);
            DatabaseHolder.getLiteOrm().delete(message);
        }
        // Stops the tick loop, the proximity listener and any held wake lock.
        tickHandler.removeCallbacksAndMessages(null);
        sensorManager.unregisterListener(this);
        releaseWakeLock();
        // The speaker, microphone and audio mode set for the chat go back to normal.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
    }

    private void subscribeEvents() {
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(MessageReceivedEvent.class,
                new Action1<MessageReceivedEvent>() {
                    @Override
                    public void call(MessageReceivedEvent event) {
                        // A received message reloads the list with true and marks it read while
                        // the chat is open.
                        chatPresenter.reloadMessages(true);
                        chatPresenter.markReadOnReceive();
                    }
                }
        ));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(MessageStatusEvent.class,
                new Action1<MessageStatusEvent>() {
                    @Override
                    public void call(MessageStatusEvent event) {
                        // An "hx" status with code 210 shows a toast. Whatever the code, a status
                        // for a message to the current partner reloads the list without the flag.
                        if ("hx".equals(event.getSdk()) && event.getCode() == 210) {
                            showToast("您已被对方拉黑，对方可能不喜欢和你聊天!");
                        }

                        if ((chatPresenter.getUser().getUid() + "").equals(event.getTo_id())) {
                            chatPresenter.reloadMessages(false);
                        }
                    }
                }
        ));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(ChatMessageEvent.class,
                new Action1<ChatMessageEvent>() {
                    @Override
                    public void call(ChatMessageEvent event) {
                        ChatMessage message = event.getMessage();
                        // A message event reloads only when it is addressed to the current
                        // partner.
                        if ((chatPresenter.getUser().getUid() + "").equals(message.getTo_id())) {
                            chatPresenter.reloadMessages(false);
                        }
                    }
                }
        ));

        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserFinishEvent.class,
                new Action1<UserFinishEvent>() {
                    @Override
                    public void call(UserFinishEvent event) {
                        // UserFinishEvent closes the chat.
                        finish();
                    }
                }
        ));
    }

    /**
     * The presenter calling this is what creates the adapter; before that, adapter is null.
     */
    @Override
    public void showMessages() {
        setupAdapter();
    }

    @Override
    public void refreshMessages(boolean changed) {
        // Notifies and scrolls to the last row after 200 ms on the list's queue. The adapter check
        // covers a call before showMessages.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    @Override
    public boolean isBurnMode() {
        // Read by the presenter. fireMode is 1 only between the fire item and either fire button
        // in onClick.
        return fireMode == 1;
    }

    @Override
    public String getInputText() {
        // Live text of the input field, read at the moment of the call.
        return commonEditText.getText().toString();
    }

    /**
     * Main-looper handler for the burn loop. Each message 4097 adds one to burnTick, rebinds every
     * row so updateBurnProgress can advance, and posts the next tick 500 ms later. The loop stops
     * only through removeCallbacksAndMessages, when the last countdown expires or in onDestroy.
     */
    private Handler tickHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 阅后即焚倒计时
                case 4097:
                    burnTick++;
                    adapter.notifyDataSetChanged();
                    tickHandler.sendEmptyMessageDelayed(4097, 500);
                    break;
            }
        }
    };

    private void initKeyboard() {
        // Attaches the extension container to the keyboard helper so the panel and the soft
        // keyboard can take each other's place.
        cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(this, extendContainer,
                new cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener() {

                    @Override
                    public void onKeyboardShowing(boolean keyboardShowing) {
                    }
                });

        // Pairs the emoji container with the emoji button and the feature container with the add
        // button. The field loses focus while a panel shows and gets it back when switching to the
        // keyboard.
        cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(extendContainer,
                commonEditText,
                new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SwitchClickListener() {

                    @Override
                    public void onClickSwitch(boolean switchToPanel) {
                        if (switchToPanel) {
                            commonEditText.clearFocus();
                        } else {
                            commonEditText.requestFocus();
                        }
                    }
                },
                new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SubPanelAndTrigger(extendEmojiContainer, commonEmojiButton),
                new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SubPanelAndTrigger(extendFeatureContainer, commonAddButton)
        );

        // When the list's bottom edge moves up, as the keyboard or a panel opens, and there is
        // more than one item, it scrolls smoothly to the last position.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom && recyclerView.getAdapter().getItemCount() - 1 > 0) {
                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
            }
        });

    }

    /**
     * Fetches a question on a new thread, bound until DESTROY. Loading is hidden on completion or
     * error.
     */
    private void requestTruth() {
        Observable<Data<Truth>> observable = UserRepository.getInstance()
                .getTruthInfo()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data<Truth>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data<Truth>>() {
                    @Override
                    public void onNext(Data<Truth> response) {
                        handleTruth(response);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, true);
                        hideLoading();
                    }

                    private void handleTruth(Data<Truth> response) {
                        // A response without data sends nothing. Answers are joined with <br/>,
                        // the separator the truth rows split on: A, B, C become "A<br/>B<br/>C",
                        // sent with the question text.
                        Truth truth = response.getData();
                        if (truth != null) {
                            StringBuilder sb = new StringBuilder();
                            int length = truth.getAnswer().size();
                            for (int i = 0; i < length; i++) {
                                sb.append(truth.getAnswer().get(i));
                                if (i != length - 1) {
                                    sb.append("<br/>");
                                }
                            }
                            chatPresenter.sendQuestion(truth.getContent(), sb.toString());
                        }
                    }
                });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;

        // Back released while the panel is visible closes the panel and keyboard and is consumed.
        // Every other key, and back with the panel hidden, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                extendContainer.getVisibility() == View.VISIBLE) {
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(extendContainer);
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            float distance = sensorEvent.values[0];
            // The near branch, earpiece plus screen-off lock, applies only while
            // player.mediaPlayer.isPlaying() is true. Without playback only the far case is acted on.
            // Exceptions are printed and ignored.
            if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                // A reading equal to the sensor's maximum range counts as far; anything less
                // counts as near.
                if (distance == proximitySensor.getMaximumRange()) {
                    setSpeakerMode(true);
                    releaseWakeLock();
                } else {
                    setSpeakerMode(false);
                    acquireWakeLock();
                }
            } else {
                if (distance == proximitySensor.getMaximumRange()) {
                    setSpeakerMode(true);
                    releaseWakeLock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Earpiece mode turns the speakerphone off, mutes the microphone and raises the music stream
     * to its maximum with no UI. Speaker mode undoes the mute and speakerphone but leaves the
     * volume.
     */
    private void setSpeakerMode(boolean useSpeaker) {
        if (useSpeaker) { //使用扬声器播放
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
        } else { //使用听筒播放
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMicrophoneMute(true);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The proximity screen-off lock is created once and acquired on each near reading, so it may
     * be held several times over.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        }
        wakeLock.acquire();
    }

    /**
     * Turning off reference counting first makes one release free the lock however many acquires
     * came before. The field is then cleared, so the next acquire builds a new lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Both volume keys act on the music stream here and are consumed. Other keys go to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDown();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Raises one step with the system volume UI, only while below the stream maximum.
     */
    public void volumeUp() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Lowers one step with the system volume UI, only while above zero.
     */
    public void volumeDown() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

}
