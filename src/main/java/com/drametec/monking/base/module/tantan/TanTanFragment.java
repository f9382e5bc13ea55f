/*
 * Shows a swipeable stack of user cards with like and dislike buttons that shrink as a card is
 * dragged and pulse when it is swiped. loadUsers fetches users on a new background thread and
 * handles the result on the main thread. It appends only users not already in the users list, then
 * creates or refreshes the SwipeCardsAdapter, which binds each card from that same list. The slide
 * listener tracks the current card, fetches more users near the end of the stack, and on a right
 * swipe sends a greeting and records a like through addLike. Helper methods switch between the
 * buttons, the empty view and the error view.
 */
package com.drametec.monking.base.module.tantan;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.RecordLimiter;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.ChatHelper;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.EmptyView;
import com.drametec.monking.base.view.ErrorView;
import com.drametec.monking.third.swipcard.SwipeCardsAdapterBase;
import com.drametec.monking.third.swipcard.SwipeCardsView;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TanTanFragment extends BaseFragment implements View.OnClickListener {

    private SwipeCardsView cardsView;
    private LinearLayout bottomLayout;
    private ImageView dislikeButton;
    private ImageView likeButton;
    private EmptyView emptyView;
    private ErrorView errorView;
    /**
     * Shared with the adapter: the adapter is built and refreshed with this same list, so users
     * appended here become cards without copying.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Index of the card last reported by onCardChanged, -1 until a card is reported; onCardSwiped
     * reads users at this index to decide who is greeted and liked.
     */
    private int currentPosition = -1;
    private SwipeCardsAdapter adapter;
    /**
     * Created in onCreate and unsubscribed in onDestroy.
     */
    private CompositeSubscription subscriptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();
        initSubscriptions();
    }

    private void initSubscriptions() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_tan_tan_tab,
                container,
                false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        cardsView = rootView.findViewById(R.id.swp_tantan_photo_id);
        // The library is told not to retain the last card and to allow swiping; the listener set
        // in setListeners depends on swipes being enabled.
        cardsView.retainLastCard(false);
        cardsView.enableSwipe(true);

        bottomLayout = ViewLess.$(rootView, R.id.ll_bottom_view_id);
        dislikeButton = ViewLess.$(rootView, R.id.iv_tantan_dislike_id);
        likeButton = ViewLess.$(rootView, R.id.iv_tantan_like_id);
        emptyView = ViewLess.$(rootView, R.id.ev_emptyview_id);
        errorView = ViewLess.$(rootView, R.id.errorView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners need the views bound in onCreateView, so they are set here, after the view
        // exists, and before the first load.
        setListeners();
        loadUsers();
    }

    private void setListeners() {
        dislikeButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        // Retry hides the error view and the buttons, then loads again; a successful load shows
        // the buttons again through showCardsView.
        errorView.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                loadUsers();
            }
        });
        cardsView.setCardsSlideListener(new SwipeCardsView.CardsSlideListener() {
            @Override
            public void onCardChanged(int position) {
                // Positions outside the list are ignored, and a repeated report for the same card
                // returns early, so one card cannot start several fetches.
                if (position >= 0 && position < users.size()) {
                    if (currentPosition == position) {
                        return;
                    }
                    currentPosition = position;
                    // Prefetch more users when reaching the last three cards
                    if (users.size() - 3 > 0) {
                        if (currentPosition >= users.size() - 3) {
                            loadUsers();
                        }
                    }
                }
            }

            @Override
            public void onCardsEmpty() {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyText(R.string.common_nomoreuserdata);
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCardDragging(View target, float percentX) {
                // percentX is negative when dragging left. At -0.5 the right-side overlay gets
                // alpha 0.8 and the dislike button shrinks to scale 0.5, while the like button
                // stays at 1. Dragging right mirrors this with the left overlay and the like
                // button.
                target.findViewById(R.id.iv_item_swipe_right_id).setAlpha(
                        percentX < 0 ? (-percentX + 0.3f) : 0
                );
                target.findViewById(R.id.iv_item_swipe_left_id).setAlpha(
                        percentX > 0 ? (percentX + 0.3f) : 0
                );
                dislikeButton.setScaleX(percentX < 0 ? (1 + percentX) : 1);
                dislikeButton.setScaleY(percentX < 0 ? (1 + percentX) : 1);
                likeButton.setScaleX(percentX > 0 ? (1 - percentX) : 1);
                likeButton.setScaleY(percentX > 0 ? (1 - percentX) : 1);
            }

            @Override
            public void onCardSwiped(int position, SwipeCardsView.SwipeDirection dir) {
                if (dir == SwipeCardsView.SwipeDirection.LEFT) {
                    // The animation starts from the scale the drag left behind, so the button
                    // grows back to 1, dips to 0.8 and ends at 1 over 400 ms without jumping.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                            dislikeButton,
                            "scaleX",
                            dislikeButton.getScaleX(),
                            1f,
                            0.8f,
                            1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                            dislikeButton,
                            "scaleY",
                            dislikeButton.getScaleY(),
                            1f,
                            0.8f,
                            1f);
                    scaleX.setDuration(400).start();
                    scaleY.setDuration(400).start();
                } else if (dir == SwipeCardsView.SwipeDirection.RIGHT) {
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                            likeButton,
                            "scaleX",
                            likeButton.getScaleX(),
                            1f,
                            0.8f,
                            1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                            likeButton,
                            "scaleY",
                            likeButton.getScaleY(),
                            1f,
                            0.8f,
                            1f);
                    scaleX.setDuration(400).start();
                    scaleY.setDuration(400).start();

                    // The greeting is skipped when RecordLimiter reports a recent hello to this
                    // uid. The like is recorded in both cases.
                    if (!RecordLimiter.hasRecentHello(users.get(currentPosition).getUid())) {
                        ChatHelper.sendGreeting(
                                users.get(currentPosition).getUid(),
                                users.get(currentPosition).getAvatar(),
                                users.get(currentPosition).getNickname());
                    }
                    addLike(users.get(currentPosition));
                }
            }

            @Override
            public void onItemClick(View target, int position) {
                // The tapped user is passed to ProfileActivity under the key "key_user", which
                // needs User to be Serializable.
                User user = users.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_user", user);
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadUsers() {
        // The repository call runs on a new thread and its results come back on the main thread,
        // where the views are changed.
        Observable observable = UserRepository.getInstance()
                .getTantanUsers()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // Binding until DESTROY_VIEW stops results from reaching views that no longer exist.
        observable = observable.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW));
        observable.subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                // The raw Observer receives an Object, which is cast to ListData here.
                handleListData((ListData) o);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                // The error view replaces the screen only when no cards are loaded yet. A failed
                // prefetch leaves the current cards on screen.
                if (users.size() == 0) {
                    showErrorView();
                }
            }

            public void handleListData(ListData<User> listData) {
                // Nothing changes unless ResponseHandler accepts the response.
                if (ResponseHandler.handleListResponse(listData, true)) {
                    List<User> newUsers = listData.getData();
                    // The empty view is shown only when the list was already empty and this
                    // response added nothing. An empty prefetch leaves the current cards as they
                    // are.
                    if (users.size() == 0 && (newUsers == null || newUsers.size() == 0)) {
                        showEmptyView();
                    } else {
                        if (newUsers != null) {
                            for (User user : newUsers) {
                                // Duplicates are filtered with contains, so this depends on how
                                // User defines equals; users returned again by a later page are
                                // not added twice.
                                if (!users.contains(user)) {
                                    users.add(user);
                                }
                            }
                        }
                        // The adapter is created on the first successful load. Later loads hand it
                        // the same list and ask the cards view to refresh from currentPosition, so
                        // the card on top stays in place.
                        if (adapter == null) {
                            adapter = new SwipeCardsAdapter(users, getActivity());
                            cardsView.setAdapter(adapter);
                        } else {
                            adapter.setUsers(users);
                            cardsView.notifyDatasetChanged(currentPosition);
                        }
                        showCardsView();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Button taps play a 400 ms pulse down to 0.7 and back, then slide the top card out in the
        // matching direction.
        if (v == dislikeButton) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    dislikeButton,
                    "scaleX",
                    1f,
                    0.7f,
                    1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(dislikeButton,
                    "scaleY",
                    1f,
                    0.7f,
                    1f);
            scaleX.setDuration(400).start();
            scaleY.setDuration(400).start();
            cardsView.slideCardOut(SwipeCardsView.SwipeDirection.LEFT);

        } else if (v == likeButton) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    likeButton,
                    "scaleX",
                    1f,
                    0.7f,
                    1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    likeButton,
                    "scaleY",
                    1f,
                    0.7f,
                    1f);
            scaleX.setDuration(400).start();
            scaleY.setDuration(400).start();
            // slideCardOut reports the swipe to onCardSwiped, which greets and likes.
            cardsView.slideCardOut(SwipeCardsView.SwipeDirection.RIGHT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on resume only while the list is empty, for example after a failed or empty
        // first load.
        if (users.size() == 0) {
            loadUsers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    /**
     * Builds each card view for SwipeCardsView from the users list it was handed.
     */
    public class SwipeCardsAdapter extends SwipeCardsAdapterBase {

        private List<User> users;
        private Context context;

        public SwipeCardsAdapter(List<User> users, Context context) {
            this.users = users;
            this.context = context;
        }

        /**
         * Replaces the list reference. The fragment passes its own list, so the adapter keeps
         * reading the same list that new users are appended to.
         */
        public void setUsers(List<User> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.tantan_card_item;
        }

        @Override
        public void bindView(int position, View itemView) {
            // An empty list or a negative position leaves the card view unchanged.
            if (users == null || users.size() == 0) {
                return;
            }
            if (position < 0) {
                return;
            }
            User user = users.get(position);

            ImageView photoImage = ViewLess.$(itemView, R.id.iv_item_swipe_image_id);
            ImageLoader.loadImageSmall(
                    TanTanFragment.this.getContext(),
                    photoImage,
                    user.getAvatar()
            );

            TextView nameText = ViewLess.$(itemView, R.id.tv_item_swipe_name_id);
            nameText.setText(user.getNickname());

            TextView ageText = ViewLess.$(itemView, R.id.tv_item_swipe_age_id);
            // The badge is shown only when a height is set. For male users it shows the height,
            // such as "175cm". For other users it shows the age from getYearDifference; the
            // birthday is multiplied by 1000, so a value of 1,000,000,000 is passed on as
            // 1,000,000,000,000.
            if (user.getHeight() > 0) {
                if (user.getGender() == Constant.GENDER_MALE) {
                    ageText.setText(user.getHeight() + "cm");
                    ageText.setBackgroundResource(R.drawable.age_bg_male);
                } else {
                    ageText.setText(
                            BizUtils.getYearDifference(user.getBirthday() * 1000L)
                                    + TanTanFragment.this.getString(R.string.search_age)
                    );
                    ageText.setBackgroundResource(R.drawable.age_bg_female);
                }
                ageText.setVisibility(View.VISIBLE);
            } else {
                ageText.setVisibility(View.GONE);
            }

            TextView locationText = ViewLess.$(itemView, R.id.tv_item_swipe_position_id);
            locationText.setText(BizUtils.normalizeLocation(user.getLast_position()));

            TextView photoCountText = ViewLess.$(itemView, R.id.tv_photo_count_id);
            ImageView vipImage = ViewLess.$(itemView, R.id.iv_item_swipe_vip_image_id);
            if (user.is_vip()) {
                vipImage.setVisibility(View.VISIBLE);
            } else {
                vipImage.setVisibility(View.GONE);
            }

            // The photo counter appears only with more than one album photo and always shows the
            // first photo, so 5 photos show "1/5".
            if (user.getAlbum_count() > 1) {
                photoCountText.setVisibility(View.VISIBLE);
                photoCountText.setText("1/" + user.getAlbum_count());
            } else {
                photoCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the like for one user and only logs the outcome; nothing on screen changes.
     */
    private void addLike(User user) {
        Observable observable = UserRepository.getInstance()
                .likeUser(user.getUid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // This is bound until DESTROY rather than DESTROY_VIEW, so the like request is still
        // observed if the view goes away while the fragment remains.
        observable = observable.compose(bindUntilEvent(FragmentEvent.DESTROY));
        observable.subscribe(new Observer() {
            @Override
            public void onNext(Object result) {
                handleData((Data) result);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogLess.$d("add like fail: " + user.getUid());
                // Besides logging, the failure is passed to ResponseHandler with the flag set to
                // true, as loadUsers does with its own responses.
                ResponseHandler.handleNetworkError(e, true);
            }

            public void handleData(Data data) {
                LogLess.$d("add like success: " + user.getUid());
            }
        });
    }

    /**
     * Shows the empty view and hides the error view and the buttons.
     */
    private void showEmptyView() {
        errorView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the buttons and hides the empty and error views; the cards view itself is never hidden
     * by these helpers.
     */
    private void showCardsView() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error view and hides the empty view and the buttons; retry leads back through
     * loadUsers.
     */
    private void showErrorView() {
        emptyView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
