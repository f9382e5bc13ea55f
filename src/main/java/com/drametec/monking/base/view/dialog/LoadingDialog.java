/*
 * Small transparent dialog with a message and a spinning progress image. The views and the rotate
 * animation are prepared at construction. show sizes the window and starts the rotation on the
 * next message of the calling thread's looper, and cancel stops it.
 */
package com.drametec.monking.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.DisplayLess;
import com.drametec.monking.base.R;

public class LoadingDialog extends Dialog {
    private TextView messageView;
    private ImageView progressView;
    /**
     * Loaded once per initViews call; setFillAfter keeps the last rotation frame applied when the
     * animation stops.
     */
    private Animation rotateAnimation;

    public LoadingDialog(Context context) {
        this(context, R.style.LoadingDialogTheme);

        initViews();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.view_dialog_loading);

        messageView = findViewById(R.id.text);
        progressView = findViewById(R.id.progress);

        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.view_dialog_loading_progressbar);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
    }

    public void setMessage(String message) {
        // Sets the text on the view looked up in initViews, so it works before or after show.
        messageView.setText(message);
    }

    /**
     * Window size and background are set after super.show(), once the window exists; the box is
     * 160 by 100 passed through $dp2px.
     */
    @Override
    public void show() {
        super.show();

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayLess.$dp2px(160.0F);
        params.height = DisplayLess.$dp2px(100.0F);
        getWindow().setAttributes(params);

        // Posting lets show() return before the rotation starts on the progress view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (rotateAnimation != null) {
                    progressView.startAnimation(rotateAnimation);
                }
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        // Stops the rotation started in show; dismiss is not overridden here, so only cancel
        // clears it.
        progressView.clearAnimation();
    }
}
