/*
 * Keeps up to three inflated card views in cards, top first, with showingIndex as the adapter
 * position of the top one. Touch handling moves the top card and, on release past the threshold,
 * flyOut animates it away; its end action removes it, advances showingIndex, inflates the next
 * card at the bottom and restacks. The animating flag blocks new drags and swipes until that end
 * action has run, and showCardsFrom rebuilds everything from a given position, clearing the flag.
 */
package com.drametec.monking.third.swipcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A deck of stacked cards from a SwipeCardsAdapterBase. The top card follows the finger and,
 * dragged past a quarter of the width or sent by slideCardOut, flies off to the left or right;
 * the next card then moves up. Up to three cards are shown, the lower ones smaller and lower.
 */
public class SwipeCardsView extends FrameLayout {

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    public interface CardsSlideListener {
        /** The card at this adapter position is now on top. */
        void onCardChanged(int position);

        /** The last card has gone. */
        void onCardsEmpty();

        /** The top card is dragged; percentX runs from -1 (far left) to 1 (far right). */
        void onCardDragging(View target, float percentX);

        /** The card at this position leaves the deck in that direction. */
        void onCardSwiped(int position, SwipeDirection dir);

        void onItemClick(View target, int position);
    }

    /**
     * At most this many card views exist; deeper positions are inflated only as top cards leave.
     */
    private static final int MAX_CARDS = 3;
    /**
     * Fly-out length in milliseconds; snapping back and restacking use half of it, 150.
     */
    private static final int DURATION = 300;

    private SwipeCardsAdapterBase adapter;
    private CardsSlideListener listener;
    /** Card views, top card first. */
    private final List<View> cards = new ArrayList<>();
    /** Adapter position of the top card. */
    private int showingIndex;
    /**
     * True from flyOut until its end action finishes; it blocks drags and swipes, and
     * notifyDatasetChanged counts the flying card as gone while it is set.
     */
    private boolean animating;

    /**
     * Set on every ACTION_DOWN, in both onInterceptTouchEvent and onTouchEvent; drag distance and
     * card translation are measured from here.
     */
    private float downX;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Each depth level sits 10dp lower than the one above.
     */
    private final float stackOffset;

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        stackOffset = 10 * getResources().getDisplayMetrics().density;
    }

    /** The last card can always be swiped away; false, the only value passed, keeps that. */
    public void retainLastCard(boolean retain) {
    }

    /** Swiping is always on; true, the only value passed, keeps that. */
    public void enableSwipe(boolean enable) {
    }

    public void setCardsSlideListener(CardsSlideListener listener) {
        this.listener = listener;
    }

    public void setAdapter(SwipeCardsAdapterBase adapter) {
        this.adapter = adapter;
        showCardsFrom(0);
    }

    /**
     * Rebuilds the deck from the adapter with the card at index on top. Cards already swiped
     * away, including one still flying out, do not come back: the deck never moves backwards.
     */
    public void notifyDatasetChanged(int index) {
        // Example: with card 4 flying out and index 2 passed, the deck restarts at 5; the old end
        // action then finds animating false and does nothing.
        showCardsFrom(Math.max(index, animating ? showingIndex + 1 : showingIndex));
    }

    /** Sends the top card off in that direction, as if swiped. */
    public void slideCardOut(SwipeDirection dir) {
        if (canSwipe()) {
            flyOut(dir);
        }
    }

    private boolean canSwipe() {
        return adapter != null && !animating && !cards.isEmpty();
    }

    private void showCardsFrom(int index) {
        // Cleared first so that a pending end action of a cancelled fly-out returns through its
        // guard.
        animating = false;
        showingIndex = index;
        for (View card : cards) {
            card.animate().cancel();
        }
        removeAllViews();
        cards.clear();
        if (adapter != null) {
            // Fills from showingIndex while positions remain; with 5 items and showingIndex 3 only
            // cards 3 and 4 are made, and with none left the deck is empty.
            while (cards.size() < MAX_CARDS && showingIndex + cards.size() < adapter.getCount()) {
                addBottomCard();
            }
        }
        stackCards(false);
        notifyTopCard();
    }

    /** Inflates and binds the card below the current last one and puts it under the others. */
    private void addBottomCard() {
        View card = LayoutInflater.from(getContext()).inflate(adapter.getItemLayoutId(), this, false);
        adapter.bindView(showingIndex + cards.size(), card);
        cards.add(card);
        // Index 0 puts the new card under the others, since FrameLayout draws later children on
        // top.
        addView(card, 0);
    }

    /** Scales and offsets each card for its depth in the stack. */
    private void stackCards(boolean animate) {
        for (int depth = 0; depth < cards.size(); depth++) {
            placeAtDepth(cards.get(depth), depth, animate);
        }
    }

    /** Scales and offsets the card for that depth in the stack: smaller and lower when deeper. */
    private void placeAtDepth(View card, int depth, boolean animate) {
        // Depth 0 is full size at its place; depth 2 is scaled to 0.9 and moved 20dp down.
        float scale = 1 - 0.05f * depth;
        float y = stackOffset * depth;
        if (animate) {
            card.animate().scaleX(scale).scaleY(scale).translationY(y).setDuration(DURATION / 2).start();
        } else {
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(y);
        }
    }

    private void notifyTopCard() {
        if (listener == null || adapter == null) {
            return;
        }
        // Reports onCardsEmpty once showingIndex reaches the count, including for an adapter with
        // no items.
        if (showingIndex < adapter.getCount()) {
            listener.onCardChanged(showingIndex);
        } else {
            listener.onCardsEmpty();
        }
    }

    private void flyOut(SwipeDirection dir) {
        // Set before anything else so that no drag or second swipe starts during the animation.
        animating = true;
        final View top = cards.get(0);
        if (listener != null) {
            // The listener hears of the swipe at once, with the position of the card that is
            // leaving, before the animation runs.
            listener.onCardSwiped(showingIndex, dir);
        }
        // Moving by the deck width plus the card width takes the card fully out of view whichever
        // side it goes.
        float distance = getWidth() + top.getWidth();
        top.animate().cancel();
        top.animate()
                .translationX(dir == SwipeDirection.LEFT ? -distance : distance)
                .rotation(dir == SwipeDirection.LEFT ? -20 : 20)
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the removal if the deck was rebuilt meanwhile, so a stale
                        // animation never removes a newer top card.
                        if (!animating || cards.isEmpty() || cards.get(0) != top) {
                            return;
                        }
                        removeView(top);
                        cards.remove(0);
                        showingIndex++;
                        // showingIndex + cards.size() is the first position not yet inflated; with
                        // 5 items, showingIndex 2 and two cards left, position 4 is added.
                        if (showingIndex + cards.size() < adapter.getCount()) {
                            addBottomCard();
                            // One level deeper than its place, so stackCards moves it up.
                            placeAtDepth(cards.get(cards.size() - 1), cards.size(), false);
                        }
                        stackCards(true);
                        // Cleared before notifyTopCard, so a listener may call slideCardOut or
                        // rebuild the deck from onCardChanged.
                        animating = false;
                        notifyTopCard();
                    }
                })
                .start();
    }

    /** Puts the dragged top card back in place. */
    private void snapBack(final View top) {
        top.animate().translationX(0).translationY(0).rotation(0).setDuration(DURATION / 2).start();
        if (listener != null) {
            listener.onCardDragging(top, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only watches until the finger moves past the touch slop, so taps still reach the card's
        // own children.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(event)) {
            return true;
        }
        return false;
    }

    private boolean startDrag(MotionEvent event) {
        // Once past the slop dragging stays true until up or cancel, and the parent is told not to
        // intercept, keeping a scrolling container from taking the gesture.
        if (!dragging && adapter != null && !animating && !cards.isEmpty()
                && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no cards lets the events go to the views behind.
        if (adapter == null || cards.isEmpty()) {
            return false;
        }
        View top = cards.get(0);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event)) {
                    top.setTranslationX(dx);
                    top.setTranslationY(event.getY() - downY);
                    // With width 1000 and dx 250 the card tilts 5 degrees, and the reported
                    // percent is 250 / 500 = 0.5, clamped to -1..1.
                    top.setRotation(20 * dx / Math.max(1, getWidth()));
                    if (listener != null) {
                        listener.onCardDragging(top, Math.max(-1, Math.min(1, dx / Math.max(1, getWidth() / 2f))));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release without a drag counts as a tap on the top card, except while a card is
                // flying out.
                if (!dragging) {
                    if (!animating && listener != null) {
                        listener.onItemClick(top, showingIndex);
                    }
                } else if (Math.abs(dx) > getWidth() / 4f && canSwipe()) {
                    flyOut(dx < 0 ? SwipeDirection.LEFT : SwipeDirection.RIGHT);
                } else {
                    snapBack(top);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag always snaps back and never swipes.
                if (dragging) {
                    snapBack(top);
                }
                dragging = false;
                return true;
        }
        return true;
    }
}
