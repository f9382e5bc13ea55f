/*
 * Shows a user's profile screen, either the signed-in user's own or another user's, starting from
 * a User passed in the launching Intent and then refreshed from UserRepository. onCreate binds the
 * views and fills them from that first User. Each successful loadUser or loadRandomUser replaces
 * the user field and reruns the same chain of update methods, so those methods always read the
 * current user. Network calls run on a new thread and report back on the main thread, and most are
 * dropped once the activity is destroyed. isSelf is fixed in onCreate and decides which tabs,
 * tags, counters and menu actions appear, while RxBus events trigger reloads, avatar updates or
 * closing the screen.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.AvatarClipEvent;
import com.drametec.monking.base.event.user.UserEditEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.event.user.UserOhterUpdateEvent;
import com.drametec.monking.base.event.user.UserUpdateResultEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.model.Album;
import com.drametec.monking.base.model.Block;
import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.model.VideoInfo;
import com.drametec.monking.base.module.chat.ChatActivity;
import com.drametec.monking.base.module.common.ImageBigGalleryActivity;
import com.drametec.monking.base.module.gift.GiftListActivity;
import com.drametec.monking.base.module.gift.GiftShopActivity;
import com.drametec.monking.base.module.gift.GiftShopForUserActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.TagView;
import com.drametec.monking.base.view.dialog.BottomDialog;
import com.drametec.monking.base.view.dialog.DialogButtonItem;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current profile. It is null until onCreate reads the Intent extra, and each successful load
     * replaces the whole object, so a reference kept from before a reload sees old data.
     */
    private User user = null;
    /**
     * True when the shown user's uid equals the session user id. It is set once in onCreate and is
     * not recomputed when loadRandomUser swaps in another user.
     */
    public boolean isSelf = false;
    /**
     * Taken from user.getIs_block() in updateBasicInfo and flipped locally after a successful
     * block or unblock call. It chooses both the label and the action of the first header menu
     * item.
     */
    private boolean isBlocked = false;
    /**
     * Holds the RxBus subscriptions from registerEvents. It is created before the validity check,
     * so onDestroy can still unsubscribe it when onCreate finishes early.
     */
    private CompositeSubscription subscriptions;

    private View tabsContainer;
    private View tabsDivider;
    private ScrollView scrollView;
    protected FrameLayout changeUserTab;
    protected FrameLayout giftTab;
    protected FrameLayout chatTab;
    protected TextView changeUserTabText;
    protected TextView giftTabText;
    protected TextView chatTabText;
    private TextView nameText;
    private TextView addrText;
    private TextView ageText;
    protected TextView basicEmpty;
    protected TextView heartContent;
    protected TextView giftMore;
    protected TextView giftEmpty;
    protected TextView userEmptyText;
    protected TextView userSelfEmptyText;
    private TextView editText;
    private TextView likeNum;
    private TextView smallGiftNum;
    private TextView selfLikeNum;
    private TextView selfSmallGiftNum;
    protected Button addPhotoButton;
    protected LinearLayout userEmpty;
    protected LinearLayout userSelfEmpty;
    protected LinearLayout giftListContainer;
    protected View giftContainer;
    private ImageView vipIcon;
    private ImageView likeIcon;
    private ImageView smallGiftIcon;
    private ImageView smallGiftGif;
    private View avatarContainer;
    private TextView avatarCount;
    private ViewPager avatarPager;
    private FlexboxLayout basicLayout;
    private RelativeLayout smallGiftLayout;
    /**
     * Replaced with a new adapter on every setupAvatarAlbum call, so the pager always shows the
     * album list of the latest user.
     */
    private PagerAdapter avatarAdapter;
    /**
     * A new dialog is built on every tap of the header menu button, and both item listeners
     * dismiss the most recently built one.
     */
    private BottomDialog popupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        com.zallavex.lesscode.core.ActivityLess.$optimizeBackgroundOverdraw(this);

        // Looked up before setupHeader, which calls setRightImage on it.
        header = ViewLess.$(this, R.id.header);

        // A missing or absent extra leaves user null, which isUserValid turns into a toast and an
        // early finish.
        user = (User) getIntent().getSerializableExtra("key_user");
        if (user != null) {
            // Compares the passed user's uid with the logged-in id, for example 42 == 42 gives the
            // own-profile layout.
            isSelf = user.getUid() == UserSession.getUserId();
        }

        subscriptions = new CompositeSubscription();

        // Returns before any view binding, because every later step dereferences user.
        if (!isUserValid()) {
            finish();
            return;
        }

        // Order matters here. registerEvents reads isSelf, and initLoadingDialog must run before
        // the menu or the tabs can use loadingDialog. bindViews must run before any update method
        // writes to the views, and updateBasicInfo seeds isBlocked before the menu can be opened.
        // Tags, spoken text, gifts and the self counters are filled only when loadUser answers.
        registerEvents();
        initLoadingDialog();
        setupHeader();
        bindViews();
        bindClickListeners();
        updateBasicInfo();
        setupAvatarAlbum();
        updateLikeState();
        updateRewardCount();
        // A visit is recorded only when viewing someone else.
        if (!isSelf) {
            addVisitor();
        }

        // Refreshes the Intent copy with the server copy, which fills the sections that onCreate
        // leaves empty.
        loadUser();
    }

    /**
     * Returns false only for a null user, and shows an error toast in that case.
     */
    private boolean isUserValid() {
        boolean isValid = true;
        if (user == null) {
            isValid = false;
            showToast(getString(R.string.user_get_user_info_error));
        }

        return isValid;
    }

    private void setupHeader() {
        // Own profile gets a plain title. Other users also get a menu button that opens a bottom
        // dialog with a block or unblock item and a report item.
        setHeader(isSelf ? getString(R.string.user_my_profile) : getString(R.string.user_his_profile), true);
        if (!isSelf) {
            header.setRightImage(R.drawable.header_menu_more, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    List<DialogButtonItem> dialogButtonItems = new ArrayList<>();
                    DialogButtonItem dialogButtonItem = new DialogButtonItem();
                    // The label is chosen each time the menu opens, so after a successful block
                    // the next menu offers unblocking.
                    dialogButtonItem.setText(isBlocked ? getString(R.string.chat_black_pop) : getString(R.string.chat_black_push));
                    dialogButtonItem.setListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isBlocked) {
                                // The message is set before unblockUser calls showLoading, so the
                                // dialog appears with the right text.
                                loadingDialog.setMessage(getString(R.string.chat_black_poping));
                                unblockUser();
                            } else {
                                loadingDialog.setMessage(getString(R.string.chat_black_pushing));
                                blockUser();
                            }

                            // Dismisses right away; the request result arrives later through the
                            // observer.
                            popupMenu.dismiss();
                        }
                    });
                    dialogButtonItems.add(dialogButtonItem);

                    dialogButtonItem = new DialogButtonItem();
                    dialogButtonItem.setText(getString(R.string.chat_message_report));
                    dialogButtonItem.setListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProfileActivity.this, ReportActivity.class);
                            // The report screen receives the shown user's uid under "user_id".
                            intent.putExtra("user_id", user.getUid());
                            startActivity(intent);

                            popupMenu.dismiss();
                        }
                    });
                    dialogButtonItems.add(dialogButtonItem);
                    popupMenu = new BottomDialog(ProfileActivity.this, dialogButtonItems);
                    popupMenu.show();
                }
            });
        }
    }

    /**
     * Every view must be found here before the isSelf branch and the click binding use them. This
     * runs once per activity, not per loaded user.
     */
    private void bindViews() {
        tabsContainer = ViewLess.$(this, R.id.tabs_container);
        tabsDivider = ViewLess.$(this, R.id.tabs_divider);
        changeUserTab = ViewLess.$(this, R.id.changeuser_tab_container);
        giftTab = ViewLess.$(this, R.id.gift_tab_container);
        chatTab = ViewLess.$(this, R.id.chat_tab_container);
        changeUserTabText = ViewLess.$(this, R.id.changeuser_tab_text);
        giftTabText = ViewLess.$(this, R.id.gift_tab_text);
        chatTabText = ViewLess.$(this, R.id.chat_tab_text);
        scrollView = ViewLess.$(this, R.id.scrollview);
        avatarContainer = ViewLess.$(this, R.id.avatar_container);
        avatarPager = ViewLess.$(this, R.id.avatar_viewpager);
        avatarCount = ViewLess.$(this, R.id.avatar_count);
        nameText = ViewLess.$(this, R.id.name);
        vipIcon = ViewLess.$(this, R.id.vip);
        ageText = ViewLess.$(this, R.id.age);
        addrText = ViewLess.$(this, R.id.addr);
        editText = ViewLess.$(this, R.id.edit);
        likeIcon = ViewLess.$(this, R.id.like);
        smallGiftLayout = ViewLess.$(this, R.id.rl_small_gift);
        smallGiftIcon = ViewLess.$(this, R.id.small_gift);
        smallGiftGif = ViewLess.$(this, R.id.smallgift_gif);
        smallGiftNum = ViewLess.$(this, R.id.small_gift_num);
        likeNum = ViewLess.$(this, R.id.like_num);
        selfSmallGiftNum = ViewLess.$(this, R.id.self_smallgift_num);
        selfLikeNum = ViewLess.$(this, R.id.self_like_num);
        basicLayout = ViewLess.$(this, R.id.basic_layout);
        basicEmpty = ViewLess.$(this, R.id.basic_empty);
        heartContent = ViewLess.$(this, R.id.heart_content);
        giftMore = ViewLess.$(this, R.id.gift_more);
        giftContainer = ViewLess.$(this, R.id.gift_container);
        giftListContainer = ViewLess.$(this, R.id.gift_list_container);
        giftEmpty = ViewLess.$(this, R.id.gift_empty);
        userEmpty = ViewLess.$(this, R.id.user_empty);
        userEmptyText = ViewLess.$(this, R.id.user_empty_text);
        userEmptyText.setText(getString(R.string.empty_user_photo_tip));
        userSelfEmpty = ViewLess.$(this, R.id.userself_empty);
        userSelfEmptyText = ViewLess.$(this, R.id.userself_empty_text);
        addPhotoButton = ViewLess.$(this, R.id.userself_add_photo);
        userSelfEmptyText.setText(getString(R.string.empty_user_self_photo_tip));

        // Own profile hides the action tabs, the age badge and the small-gift control. It shows
        // the edit link and the self like and gift counters instead.
        if (isSelf) {
            tabsContainer.setVisibility(View.GONE);
            tabsDivider.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            ageText.setVisibility(View.GONE);
            smallGiftLayout.setVisibility(View.GONE);
            selfLikeNum.setVisibility(View.VISIBLE);
            selfSmallGiftNum.setVisibility(View.VISIBLE);
        }

        // Any gender other than GENDER_MALE gets the female icon.
        smallGiftIcon.setImageResource(user.getGender() == Constant.GENDER_MALE ? R.drawable.user_detail_smallgift_to_male :
                R.drawable.user_detail_smallgift_to_female);
    }

    /**
     * All of these go to this activity's onClick, which tells them apart by object identity.
     */
    private void bindClickListeners() {
        giftTab.setOnClickListener(this);
        changeUserTab.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        giftMore.setOnClickListener(this);
        editText.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        smallGiftIcon.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
    }

    /**
     * For other users the badge carries one fact. Males show height, for example 180 gives
     * "180cm", and the badge is hidden when height is 0. Any other gender shows the age. Own
     * profile always hides the badge.
     */
    protected void updateBasicInfo() {
        if (!isSelf) {
            if (user.getGender() == Constant.GENDER_MALE) {
                if (user.getHeight() != 0) {
                    ageText.setVisibility(View.VISIBLE);
                    ageText.setText(user.getHeight() + "cm");
                    ageText.setBackgroundResource(R.drawable.age_bg_male);
                } else ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
                // The birthday is multiplied by 1000L, so the product is a long and cannot
                // overflow int, before BizUtils.getYearDifference turns it into a year count.
                ageText.setText(BizUtils.getYearDifference(user.getBirthday() * 1000L) + "岁");
                ageText.setBackgroundResource(R.drawable.age_bg_female);
            }
        } else {
            ageText.setVisibility(View.GONE);
        }
        vipIcon.setVisibility(user.is_vip() ? View.VISIBLE : View.GONE);
        nameText.setText(user.getNickname());
        addrText.setText(BizUtils.normalizeLocation(user.getLast_position()));
        // Resets isBlocked from the server flag on every call, so a reload overwrites a local
        // toggle with the server's value.
        isBlocked = user.getIs_block() == 1;
    }

    private void setupAvatarAlbum() {
        // Builds the pager list. With no album list, the avatar becomes the only entry, if there
        // is one. With an album list, the albums are copied and, for other users, the video is
        // inserted. For example albums [A, B] plus video V give [A, V, B], and no albums plus V
        // give [V].
        final List<Album> albums = new ArrayList<>();
        if (user.getAlbums() == null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                Album album = new Album();
                album.setPhoto_url(user.getAvatar());
                albums.add(album);
            }
        } else {
            albums.addAll(user.getAlbums());
            // Other users' profile video goes right after the first photo
            if (!TextUtils.isEmpty(user.getVideo()) && !isSelf) {
                int position = 0;
                if (albums.size() > 0)
                    position = 1;
                Album album = new Album();
                album.setPhoto_url(user.getVideo());
                album.setIs_video(true);
                albums.add(position, album);
            }
        }

        // The empty placeholder appears only when the server sent an album list and the built list
        // is still empty. A null album list never shows it, even when the avatar is empty too.
        if (user.getAlbums() != null && albums.size() <= 0) {
            if (isSelf) {
                userEmpty.setVisibility(View.GONE);
                userSelfEmpty.setVisibility(View.VISIBLE);
            } else {
                userSelfEmpty.setVisibility(View.GONE);
                userEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            userSelfEmpty.setVisibility(View.GONE);
            userEmpty.setVisibility(View.GONE);
        }

        // The counter starts at the first page, so three entries show "1/3". A single entry hides
        // it.
        if (albums.size() > 1) {
            avatarCount.setVisibility(View.VISIBLE);
            avatarCount.setText("1/" + albums.size());
        } else avatarCount.setVisibility(View.GONE);
        avatarAdapter = AdapterLess.$pager(this, albums, R.layout.activity_profile_avatar_item, new AdapterLess.PageCallBack<Album>() {
            @Override
            public void instantiateItem(final int position, View item, final Album album) {
                ImageView imageView = ViewLess.$(item, R.id.img);
                ImageView playIcon = ViewLess.$(item, R.id.video);
                String photoUrl = album.getPhoto_url();
                // Videos are shown by a still frame as thumbnail
                if (album.is_video()) {
                    // URLs under that host get ".mp4" replaced by ".jpg", and String.replace swaps
                    // every occurrence. Every other video URL gets a fixed query suffix appended.
                    if (photoUrl.startsWith("http://videos.cdn.example")) {
                        photoUrl = photoUrl.replace(".mp4", ".jpg");
                    } else {
                        photoUrl += "?vframe/jpg/offset/1/rotate/auto";
                    }
                }

                ImageLoader.loadImageSmall(ProfileActivity.this, imageView, photoUrl);
                if (album.is_video()) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the unmodified video URL, not the thumbnail URL built above.
                            openVideo(album.getPhoto_url());
                        }
                    });
                    playIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openVideo(album.getPhoto_url());
                        }
                    });
                } else {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Own photos open album management. Other users' photos open the
                            // full-screen gallery at the tapped index, and that index counts the
                            // inserted video entry.
                            if (isSelf) {
                                Intent intent = new Intent(ProfileActivity.this, AlbumListActivity.class);
                                intent.putExtra("user_id", user.getUid());
                                startActivity(intent);
                            } else {
                                if (albums != null && albums.size() > 0) {
                                    Intent intent = new Intent(ProfileActivity.this, ImageBigGalleryActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The cast holds because albums is the ArrayList created at
                                    // the top of this method.
                                    bundle.putSerializable("album_list", (ArrayList<Album>) albums);
                                    bundle.putInt("album_position", position);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }

                playIcon.setVisibility(album.is_video() ? View.VISIBLE : View.GONE);
            }
        });
        avatarPager.setAdapter(avatarAdapter);
        avatarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows a one-based index over the list size, so page index 1 of 3 reads "2/3".
                avatarCount.setText((position + 1) + "/" + albums.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A tap on the container does something only on the own profile, where it opens album
        // management.
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelf) {
                    Intent intent = new Intent(ProfileActivity.this, AlbumListActivity.class);
                    intent.putExtra("user_id", user.getUid());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the thumbnail with the same two-way rule as the pager. The suffix form is set first
     * and then replaced for URLs with the host prefix, and isSelf is passed on to the video
     * screen.
     */
    private void openVideo(String url) {
        VideoInfo info = new VideoInfo();
        info.setPath(url);
        info.setThumbnail(url + "?vframe/jpg/offset/1/rotate/auto");
        if (url.startsWith("http://videos.cdn.example"))
            info.setThumbnail(url.replace(".mp4", ".jpg"));
        info.setLocal(false);
        ActivityLauncher.startVideoAuthActivity(this, info, isSelf);
    }

    private void fillTags() {
        // Clears old tags first, so repeated loads do not stack duplicates.
        basicLayout.removeAllViews();
        if (!TextUtils.isEmpty(user.getMarriage())) {
            TagView view = new TagView(this);
            view.setTagText(user.getMarriage());
            basicLayout.addView(view);
        }

        if (!TextUtils.isEmpty(user.getReason())) {
            TagView view = new TagView(this);
            view.setTagText(user.getReason());
            basicLayout.addView(view);
        }

        if (!TextUtils.isEmpty(user.getEducation())) {
            TagView view = new TagView(this);
            view.setTagText(user.getEducation());
            basicLayout.addView(view);
        }

        // Height and age are split between the badge and the tags. For other users, males get the
        // age tag and females get the height tag, and the other fact sits in the badge. Own
        // profile gets both as tags, with height only when it is positive.
        if (isSelf) {
            if (user.getHeight() > 0) {
                TagView view = new TagView(this);
                view.setTagText(user.getHeight() + "cm");
                basicLayout.addView(view);
            }
        } else {
            if (user.getGender() == Constant.GENDER_FEMALE) {
                if (user.getHeight() > 0) {
                    TagView view = new TagView(this);
                    view.setTagText(user.getHeight() + "cm");
                    basicLayout.addView(view);
                }
            }
        }

        if (user.getWeight() > 0) {
            TagView view = new TagView(this);
            view.setTagText(user.getWeight() + "kg");
            basicLayout.addView(view);
        }

        // Own profile always gets an age tag, so basicEmpty can show only on other users'
        // profiles.
        if (isSelf) {
            TagView view = new TagView(this);
            view.setTagText(BizUtils.getYearDifference(user.getBirthday() * 1000L) + "岁");
            basicLayout.addView(view);
        } else {
            if (user.getGender() == Constant.GENDER_MALE) {
                TagView view = new TagView(this);
                view.setTagText(BizUtils.getYearDifference(user.getBirthday() * 1000L) + "岁");
                basicLayout.addView(view);
            }
        }

        if (!TextUtils.isEmpty(user.getJob())) {
            TagView view = new TagView(this);
            view.setTagText(user.getJob());
            basicLayout.addView(view);
        }

        if (!TextUtils.isEmpty(user.getZodiac())) {
            TagView view = new TagView(this);
            view.setTagText(user.getZodiac());
            basicLayout.addView(view);
        }

        // The income tag is added only when income is non-empty, with its label string in front.
        TagView view = new TagView(this);
        if (!TextUtils.isEmpty(user.getIncome())) {
            view.setTagText(getString(R.string.user_detail_money) + user.getIncome());
            basicLayout.addView(view);
        }

        // The empty hint is shown exactly when no tag was added above.
        basicEmpty.setVisibility(basicLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty or null spoken text is replaced by a placeholder, with different wording for the
     * own profile and for others.
     */
    protected void showSpokenText() {
        String spoken = user.getSpoken();
        if (TextUtils.isEmpty(spoken)) {
            spoken = isSelf ? getString(R.string.user_detail_no_heart_tips1) : getString(R.string.user_detail_no_heart_tips2);
            heartContent.setText(spoken);
        } else {
            heartContent.setText(spoken);
        }
    }

    protected void showGifts() {
        List<Gift> gifts = user.getGifts();
        // Clears the old rows, so a reload shows only the current gift list.
        giftListContainer.removeAllViews();
        if (gifts != null && gifts.size() > 0) {
            giftEmpty.setVisibility(View.GONE);
            for (int i = 0; i < gifts.size(); i++) {
                Gift gift = gifts.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.view_user_detail_gift_item, null, false);
                // Width 0 with weight 1 makes every gift cell take an equal share of the row, with
                // 2dp on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.weight = 1;
                params.setMargins(DisplayLess.$dp2px(2), 0, DisplayLess.$dp2px(2), 0);
                giftListContainer.addView(view, params);

                ImageView pic = ViewLess.$(view, R.id.pic);
                TextView name = ViewLess.$(view, R.id.name);
                TextView num = ViewLess.$(view, R.id.num);
                TextView tag = ViewLess.$(view, R.id.tag);
                ImageLoader.loadImageSmall(this, pic, gift.getGift_pic());
                name.setText(gift.getGift_name());
                // The count is shown with an "X" prefix, for example 3 gives "X3".
                num.setText("X" + gift.getNum());
                // Only gifts whose type is not GIFT_TYPE_NORMAL show a type label.
                if (gift.getType_id() != Constant.GIFT_TYPE_NORMAL) {
                    tag.setText(gift.getType_name());
                    tag.setVisibility(View.VISIBLE);
                } else {
                    tag.setVisibility(View.GONE);
                }
            }
        } else {
            giftEmpty.setVisibility(View.VISIBLE);
        }

        // The whole gift section is hidden when the list is null or empty.
        giftContainer.setVisibility((gifts != null && gifts.size() > 0) ? View.VISIBLE : View.GONE);
        // The "more" link appears once there are at least three gifts.
        if (gifts != null && gifts.size() >= 3)
            giftMore.setVisibility(View.VISIBLE);
        else
            giftMore.setVisibility(View.GONE);
    }

    /**
     * Shows the loading dialog, which onCompleted or onError hides. bindUntilEvent(DESTROY) stops
     * callbacks once the activity is gone. isBlocked becomes true only when handleDataResponse
     * accepts the reply.
     */
    public void blockUser() {
        showLoading();
        Observable<Data<Block>> observable = UserRepository.getInstance()
                .blockUser(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data<Block>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data<Block>>() {
            @Override
            public void onNext(Data<Block> block) {
                handleResult(block);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleResult(Data<Block> block) {
                if (ResponseHandler.handleDataResponse(block, true)) {
                    isBlocked = true;
                    showToast(getString(R.string.chat_pop_black_success));
                }
            }
        });
    }

    /**
     * Mirrors blockUser. A response that handleDataResponse accepts clears isBlocked, so the next
     * menu offers blocking again.
     */
    public void unblockUser() {
        showLoading();
        Observable<Data> observable = UserRepository.getInstance()
                .unblockUser(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data>() {
            @Override
            public void onNext(Data result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleResult(Data result) {
                if (ResponseHandler.handleDataResponse(result, true)) {
                    isBlocked = false;
                    showToast(getString(R.string.chat_pop_cancel_block));
                }
            }
        });
    }


    /**
     * The like icon is selected only when is_like equals 1, and the count is written as its
     * decimal text.
     */
    protected void updateLikeState() {
        likeIcon.setSelected(user.getIs_like() == 1);
        likeNum.setText("" + user.getLike_count());
    }

    /**
     * Adjusts the count locally without asking the server again, so 5 becomes 6 on screen and in
     * user.
     */
    private void incrementLikeCount() {
        user.setLike_count(user.getLike_count() + 1);
        likeNum.setText("" + user.getLike_count());
    }

    private void decrementLikeCount() {
        user.setLike_count(user.getLike_count() - 1);
        likeNum.setText("" + user.getLike_count());
    }

    /**
     * Shows the reward count in the other-user counter; the own-profile counter is written by
     * updateSmallGiftInfo.
     */
    protected void updateRewardCount() {
        smallGiftNum.setText("" + user.getReward_count());
    }

    /**
     * Local +1 after a successful reward, kept in step with the user object.
     */
    private void incrementRewardCount() {
        user.setReward_count(user.getReward_count() + 1);
        smallGiftNum.setText("" + user.getReward_count());
    }

    /**
     * Picks the self gift icon by gender and writes both self counters; it runs after each loaded
     * user.
     */
    private void updateSmallGiftInfo() {
        Drawable smallGiftDrawable;
        if (user.getGender() == Constant.GENDER_MALE)
            smallGiftDrawable = getResources().getDrawable(R.drawable.user_self_smallgift_male_icon);
        else
            smallGiftDrawable = getResources().getDrawable(R.drawable.user_self_smallgift_female_icon);
        // setCompoundDrawables draws with the bounds it is given, so without these bounds the icon
        // would have zero size.
        smallGiftDrawable.setBounds(0, 0, smallGiftDrawable.getMinimumWidth(), smallGiftDrawable.getMinimumHeight());
        selfSmallGiftNum.setCompoundDrawables(smallGiftDrawable, null, null, null);
        selfSmallGiftNum.setText("" + user.getReward_count());
        selfLikeNum.setText("" + user.getLike_count());
    }

    /**
     * True sends a like and false cancels it. onClick passes true when the user is not yet liked.
     */
    public void toggleLike(boolean isAddLike) {
        if (isAddLike) {
            addLike();
        } else {
            deleteLike();
        }

    }

    /**
     * Sends a like without a loading dialog. The count and icon change only after the server
     * accepts it.
     */
    private void addLike() {
        Observable<Data> observable = UserRepository.getInstance()
                .likeUser(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data>() {
            @Override
            public void onNext(Data result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogLess.$d("add like fail: " + user.getUid());
                ResponseHandler.handleNetworkError(e, true);
            }

            // Only an accepted like sets the liked state, bumps the count by one and plays the
            // animation.
            public void handleResult(Data result) {
                if (!ResponseHandler.handleDataResponse(result, true)) {
                    return;
                }
                user.setIs_like(1);
                // updateLikeState writes the old count, and incrementLikeCount then overwrites it
                // with the count plus one.
                updateLikeState();
                incrementLikeCount();
                playLikeGif();
                LogLess.$d("add like success: " + user.getUid());
            }
        });
    }

    /**
     * Cancels a like. On acceptance it clears is_like and drops the count by one, and plays no
     * animation.
     */
    private void deleteLike() {
        Observable<Data> observable = UserRepository.getInstance()
                .cancelLike(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data>() {
            @Override
            public void onNext(Data result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogLess.$d("delete like fail: " + user.getUid());
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleResult(Data result) {
                if (!ResponseHandler.handleDataResponse(result, true)) {
                    return;
                }
                user.setIs_like(0);
                updateLikeState();
                decrementLikeCount();
                LogLess.$d("delete like success: " + user.getUid());
            }
        });
    }

    /**
     * Success here is a reply code equal to Constant.WEB_SUCCESS, without handleDataResponse. A
     * network error only shows a toast.
     */
    private void sendSmallGift() {
        Observable<Data> observable = UserRepository.getInstance()
                .rewardUser(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data>() {
            @Override
            public void onNext(Data result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast(getString(R.string.gift_send_error));
            }

            public void handleResult(Data result) {
                if (result.getCode() == Constant.WEB_SUCCESS) {
                    incrementRewardCount();
                    // Reloads the account, so the gold balance that onClick checks before the next
                    // gift is current.
                    refreshAccount();
                    playPillGif();
                }
            }
        });
    }

    /**
     * Plays the gender-specific animation once, because the target's loop count is 1, in the view
     * it shares with the like animation. A newer animation replaces one that is still playing.
     */
    private void playPillGif() {
        Glide.with(this).load(user.getGender() == Constant.GENDER_MALE ? R.drawable.smallgift_pill : R.drawable.smallgift_banana)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideDrawableImageViewTarget(smallGiftGif, 1));
    }

    private void playLikeGif() {
        Glide.with(this).load(R.drawable.like)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideDrawableImageViewTarget(smallGiftGif, 1));
    }

    /**
     * Stores the fresh account in UserSession only when handleDataResponse accepts the reply,
     * which is called with false here.
     */
    private void refreshAccount() {
        Observable<Data<Account>> observable = UserRepository.getInstance()
                .getAccount()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new Observer<Data<Account>>() {
            @Override
            public void onNext(Data<Account> accountData) {
                handleResult(accountData);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleResult(Data<Account> accountData) {
                if (ResponseHandler.handleDataResponse(accountData, false)) {
                    UserSession.setAccountInfo(accountData.getData());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the bound views. Views not listed here are ignored.
        if (v == changeUserTab) {
            // The loading dialog is made cancelable for this request, and loadRandomUser hides it
            // when it completes or fails.
            loadingDialog.setCancelable(true);
            showLoadingMessage(getString(R.string.common_loading));
            loadRandomUser();
        } else if (v == giftTab) {
            Intent intent = new Intent(this, GiftShopActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_gift_receiver", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == chatTab) {
            Intent intent = new Intent(this, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == giftMore) {
            if (isSelf) {
                startActivity(new Intent(ProfileActivity.this, GiftListActivity.class));
            } else {
                Intent intent = new Intent(ProfileActivity.this, GiftShopForUserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_gift_receiver", user);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v == editText) {
            startActivity(new Intent(ProfileActivity.this, EditInfoActivity.class));
        } else if (v == likeIcon) {
            // An is_like of 0 means not liked, so the tap adds a like; any other value cancels it.
            toggleLike(user.getIs_like() == 0);
        } else if (v == smallGiftIcon) {
            // A gift needs a session account with at least 1 gold. A null account or a zero
            // balance opens the buy dialog instead.
            if (UserSession.getAccountInfo() != null && UserSession.getAccountInfo().getGold() >= 1)
                sendSmallGift();
            else {
                BizUtils.showBuyCornsDialog(this, getString(R.string.gift_corn_tips2));
            }
        } else if (v == addPhotoButton) {
            Intent intent = new Intent(this, AlbumListActivity.class);
            intent.putExtra("user_id", user.getUid());
            startActivity(intent);
        }
    }

    /**
     * Edit and other-update events reload the profile, and a finish event closes the screen. Only
     * the own profile listens for avatar clips. All of these stay active until onDestroy.
     */
    private void registerEvents() {
        subscriptions.add(RxBus.subscribe(UserEditEvent.class, new Action1<UserEditEvent>() {
            @Override
            public void call(UserEditEvent userEditEvent) {
                handleEvent(userEditEvent);
            }

            public void handleEvent(UserEditEvent event) {
                loadUser();
            }
        }));

        subscriptions.add(RxBus.subscribe(UserOhterUpdateEvent.class, new Action1<UserOhterUpdateEvent>() {
            @Override
            public void call(UserOhterUpdateEvent event) {
                handleEvent(event);
            }

            public void handleEvent(UserOhterUpdateEvent event) {
                loadUser();
            }
        }));

        if (isSelf) {
            subscriptions.add(RxBus.subscribe(AvatarClipEvent.class, new Action1<AvatarClipEvent>() {
                @Override
                public void call(AvatarClipEvent avatarClipEvent) {
                    handleEvent(avatarClipEvent);
                }

                public void handleEvent(AvatarClipEvent event) {
                    // Copies just the three avatar fields into the current user, so other fields
                    // keep their loaded values.
                    User userInfo = event.getUser();
                    user.setLast_avatar(userInfo.getLast_avatar());
                    user.setAvatar(userInfo.getAvatar());
                    user.setAvatar_state(userInfo.getAvatar_state());
                    updateBasicInfo();
                }
            }));
        }

        subscriptions.add(RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent userFinishEvent) {
                handleEvent(userFinishEvent);
            }

            public void handleEvent(UserFinishEvent event) {
                finish();
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared animation view, so a gif that is still playing is not shown when the
        // screen returns.
        smallGiftGif.setImageResource(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every RxBus subscription made in registerEvents.
        subscriptions.unsubscribe();
    }

    /**
     * Reloads the shown user by uid. On success it swaps in the new User and reruns every fill
     * step in display order. handleNetworkError is called with false here, unlike the other
     * requests.
     */
    public void loadUser() {
        Observable<Data<User>> observable = UserRepository.getInstance()
                .getUserById(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data<User>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data<User>>() {
            @Override
            public void onNext(Data<User> userData) {
                handleResult(userData);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ResponseHandler.handleNetworkError(e, false);
            }

            public void handleResult(Data<User> userData) {
                if (ResponseHandler.handleDataResponse(userData, true)) {
                    user = userData.getData();
                    updateBasicInfo();
                    setupAvatarAlbum();
                    fillTags();
                    showSpokenText();
                    showGifts();
                    updateLikeState();
                    updateRewardCount();
                    updateSmallGiftInfo();
                    // For the own profile it also updates the session copy and posts
                    // UserUpdateResultEvent, so other listeners on the bus learn of the change.
                    if (isSelf) {
                        UserSession.setUser(user);
                        RxBus.getInstance().post(new UserUpdateResultEvent());
                    }
                }
            }
        });
    }

    /**
     * Fetches another user from the server and shows it in place. It scrolls back to the top first
     * and runs the same fill steps as loadUser, but keeps isSelf and leaves the session alone.
     */
    public void loadRandomUser() {
        Observable<Data<User>> observable = UserRepository.getInstance()
                .getNextUser()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data<User>>bindUntilEvent(ActivityEvent.DESTROY));
        observable.subscribe(new Observer<Data<User>>() {
            @Override
            public void onNext(Data<User> userEntityData) {
                handleResult(userEntityData);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleResult(Data<User> userEntityData) {
                if (ResponseHandler.handleDataResponse(userEntityData, true)) {
                    user = userEntityData.getData();
                    scrollView.scrollTo(0, 0);
                    updateBasicInfo();
                    setupAvatarAlbum();
                    fillTags();
                    showSpokenText();
                    showGifts();
                    updateLikeState();
                    updateRewardCount();
                    updateSmallGiftInfo();

                }
            }
        });
    }

    /**
     * Records a visit to the shown user. bindToLifecycle, subscribed from onCreate, ends the
     * request at the matching destroy event, and the reply is only logged.
     */
    public void addVisitor() {
        Observable<Data> observable = UserRepository.getInstance()
                .addVisitor(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        observable = observable.compose(this.<Data>bindToLifecycle());
        observable.subscribe(new Observer<Data>() {
            @Override
            public void onNext(Data result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogLess.$d("add visitor fail: " + user.getUid());
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleResult(Data result) {
                LogLess.$d("add visitor success: " + user.getUid());
            }
        });
    }
}
