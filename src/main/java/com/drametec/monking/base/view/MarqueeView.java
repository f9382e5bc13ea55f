/*
 * A vertically flipping notice bar. Styled attributes set the flip interval, text size, color,
 * gravity and an optional animation duration once, at construction. setMessages clears the current
 * children and, 200 ms later, splits each message into lines that fit the view width, adds one
 * TextView per line and starts flipping when there is more than one line. Clicks report a line's
 * index among the wrapped lines, and a flip past the last child goes to a separate listener
 * instead of wrapping back to the first.
 */
package com.drametec.monking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zallavex.lesscode.core.DisplayLess;
import com.drametec.monking.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直滚动的公告栏控件
 * MarqueeView
 */
public class MarqueeView extends ViewFlipper {

    /**
     * Kept for creating the TextViews built after construction.
     */
    private Context context;

    /** 消息集合 */
    private List<String> messages = new ArrayList<String>();

    /** 是否指定了动画时长 */
    private boolean hasAnimDuration = false;
    private int flipInterval = 2000;
    private int animDuration = 500;
    /**
     * Used as a pixel size: mvTextSize is read with getDimension, and the default 14 is also
     * applied with COMPLEX_UNIT_PX.
     */
    private int textSize = 14;
    private int textColor = 0xFFFFFFFF;
    private boolean singleLine = false;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /** The pending build of the lines, replaced by a later setMessages. */
    private Runnable pendingMessages;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyle, 0);
        flipInterval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        hasAnimDuration = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        singleLine = typedArray.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        if (typedArray.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
        }
        textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);

        // mvGravity 1 gives centered text and 2 right-aligned; 0 or any other value keeps the
        // left, vertically centered default.
        int gravityType = typedArray.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0);
        switch (gravityType) {
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        typedArray.recycle();

        // Durations from the animation resources are overridden only when mvAnimDuration was set;
        // otherwise the resource values stand.
        setFlipInterval(flipInterval);
        Animation animIn = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
        if (hasAnimDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
        if (hasAnimDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    /**
     * 设置滚动消息
     */
    public void setMessages(final List<String> messages) {
        // Stops flipping, drops old lines and views, and cancels a build still pending from an
        // earlier call, so only the latest list is shown.
        stopFlipping();
        this.messages.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
        removeCallbacks(pendingMessages);

        // The build runs 200 ms later on the UI thread; the caller's list is read then, not at
        // this call, so later changes to it before that point are picked up.
        postDelayed(pendingMessages = new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(context);
                // This TextView is never added; it only supplies a paint with the configured pixel
                // size for measuring.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                int width = getMeasuredWidth();
                // Before the view is measured the width is 0, so the screen width minus 40 dp is
                // used instead.
                if (width <= 0) {
                    width = DisplayLess.$width(getContext()) - DisplayLess.$dp2px(40.0F);
                }
                for (String message : messages) {
                    MarqueeView.this.messages.addAll(wrapText(message, width, textView.getPaint()));
                }
                addMessageViews();
            }
        }, 200);
    }

    /**
     * 全部隐藏
     */
    public void hideAll() {
        stopFlipping();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
            child.setVisibility(GONE);
        }
    }

    /**
     * 轮循显示消息，多于一条时开始滚动
     */
    public boolean addMessageViews() {
        // Returns false and adds nothing when no lines are held.
        if (messages == null || messages.size() == 0) {
            return false;
        }
        for (int i = 0; i < messages.size(); i++) {
            final TextView textView = new TextView(context);
            styleView(textView, messages.get(i), i);
            // The index passed to the listener is the position among wrapped lines, so one long
            // message can yield several indices.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(index, textView);
                    }
                }
            });
            addView(textView);
        }
        // A single line is shown statically; flipping starts only with two or more.
        if (messages.size() > 1) {
            startFlipping();
        }
        return true;
    }

    private void styleView(TextView view, String text, int position) {
        view.setGravity(gravity);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setSingleLine(singleLine);
        view.clearAnimation();
    }

    /**
     * Measures ever longer prefixes and returns the index of the last character of the longest
     * prefix that fits widthPixel. Example: if prefixes of one to four characters measure 10, 20,
     * 30 and 40 px and the width is 35, the loop overflows at i = 3 and returns 2, meaning three
     * characters fit. A fitIdx of 0, which is also the value when no prefix overflows, is turned
     * into length - 1, the value wrapText reads as the whole string fitting.
     */
    private static int findFitLength(String soFarString, int widthPixel, TextPaint perPainterPaint) {
        if (soFarString == null || soFarString.length() == 0) {
            return 0;
        }
        int fitIdx = 0;
        for (int i = 0; i < soFarString.length(); i++) {
            String str = soFarString.substring(0, i + 1);
            final float len = perPainterPaint.measureText(str);
            if (len > widthPixel) {
                fitIdx = i - 1;
                break;
            } else if (len == widthPixel) {
                fitIdx = i;
                break;
            }
        }
        if (fitIdx == 0) {
            fitIdx = soFarString.length() - 1;
        }
        return fitIdx;
    }

    /**
     * Cuts each newline-separated piece into width-fitting lines. Each pass adds fitLen + 1
     * characters and repeats on the rest, until findFitLength returns length - 1 or 0 and the
     * remainder is added whole. Example with the widths above and an eight-character piece: the
     * first pass adds characters 0 to 2, then the remaining five characters are measured again.
     */
    public static List<String> wrapText(String text, int viewWidthPixel, TextPaint textPaint) {
        String[] listStr;
        if (text.indexOf("\n") != -1) {
            // String.split drops trailing empty pieces, so a trailing newline adds no blank line;
            // an inner empty piece gets 0 from findFitLength and is added as an empty line.
            listStr = text.split("\n");// 强制换行
        } else {
            listStr = new String[]{text};
        }
        List<String> listText = new ArrayList<String>();
        for (String perStr : listStr) {
            int lastImagePosition = 0;
            while (true) {
                int fitLen = findFitLength(perStr, viewWidthPixel, textPaint);
                if (fitLen == 0 || fitLen == perStr.length() - 1) {
                    // 剩余字串直接添加
                    listText.add(perStr);
                    break;
                } else {
                    listText.add(perStr.substring(0, fitLen + 1));
                }
                if (perStr.length() <= fitLen + 1) {
                    break;
                }
                lastImagePosition = fitLen + 1;
                perStr = perStr.substring(lastImagePosition);
            }
        }
        return listText;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(int position, TextView textView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void showNext() {
        if (getDisplayedChild() >= getChildCount() - 1) {
            if (reachLastListener != null) {
                reachLastListener.onReachLast();
            }
        } else {
            super.showNext();
        }
    }

    private MarqueeView.OnReachLastListener reachLastListener;

    public MarqueeView.OnReachLastListener getOnReachLastListener() {
        return reachLastListener;
    }

    public void setOnReachLastListener(MarqueeView.OnReachLastListener reachLastListener) {
        this.reachLastListener = reachLastListener;
    }

    public interface OnReachLastListener {
        public void onReachLast();
    }
}
