/*
 * Confirmation dialog for sending one gift. It shows the gift's picture, name and price, the
 * user's gold, and six looping GiftAnimationView effects. setGift must be called after
 * construction: it fills the gift views and starts three staggered animators, each driving two of
 * the views. Send posts a GiftSendEvent carrying the current gift on RxBus, buy shows the
 * git_need_more_corns toast, and both close the dialog. dismiss also stops the animators.
 */
package com.drametec.monking.base.view.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.gift.GiftSendEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Gift;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.giftanimation.GiftAnimationView;

public class GiftSendDialog extends BaseDialog {

    // views
    protected View closeView;
    private View sendButton;
    private TextView goldView;
    private View buyButton;
    private ImageView giftPic;
    private TextView giftName;
    private TextView giftPrice;
    /**
     * Set only by setGift; sending before setGift posts an event whose gift is null.
     */
    private Gift gift;

    private GiftAnimationView leftAnim;
    private GiftAnimationView centerAnim;
    private GiftAnimationView rightAnim;
    private GiftAnimationView bottomAnim;
    private GiftAnimationView bottomEndAnim;
    private GiftAnimationView bottomStartAnim;

    //Animators
    private ValueAnimator anim1;
    private ValueAnimator anim2;
    private ValueAnimator anim3;

    public GiftSendDialog(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_gift_send);

        goldView = ViewLess.$(this, R.id.gold);

        giftPic = ViewLess.$(this, R.id.gift_pic);
        giftName = ViewLess.$(this, R.id.gift_name);
        giftPrice = ViewLess.$(this, R.id.gift_price);

        leftAnim = ViewLess.$(this, R.id.gift_left_animation);
        centerAnim = ViewLess.$(this, R.id.gift_center_animation);
        rightAnim = ViewLess.$(this, R.id.gift_right_animation);
        bottomAnim = ViewLess.$(this, R.id.gift_bottom_animation);
        bottomEndAnim = ViewLess.$(this, R.id.gift_bottomEnd_animation);
        bottomStartAnim = ViewLess.$(this, R.id.gift_bottomStart_animation);

        buyButton = ViewLess.$(this, R.id.buy);
        sendButton = ViewLess.$(this, R.id.send);

        // Gold shows 0 when there is no account info. The value is read once here and not
        // refreshed while the dialog is open.
        int corns = UserSession.getAccountInfo() == null ? 0 : UserSession.getAccountInfo().getGold();
        // Concatenating with "" turns the int into text, whereas setText(int) would treat it as a
        // string resource id.
        goldView.setText("" + corns);
        closeView = ViewLess.$(this, R.id.close);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.show(getContext(), getContext().getString(R.string.git_need_more_corns));
                dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftSendEvent event = new GiftSendEvent();
                event.setGift(gift);
                // The event is posted before dismiss; the dialog does not wait for any result from
                // subscribers.
                com.zallavex.lesscode.rxbus.RxBus.getInstance().post(event);
                dismiss();
            }
        });
    }

    public void setGift(Gift gift) {
        this.gift = gift;
        // The gift must be non-null, because its getters are called right away.
        ImageLoader.loadImageSmall(getContext(), giftPic, this.gift.getGift_pic());
        giftName.setText(this.gift.getGift_name());
        giftPrice.setText(this.gift.getGold() + getContext().getString(R.string.gift_corn_tips1));

        // Animations start only from here, so a dialog shown without setGift stays still.
        startAnimations();
    }

    private void startAnimations() {
        anim1 = createAnimator(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // rate moves from 0 to 0.7 and back. The second view of each pair runs 0.1 ahead,
                // covering 0.1 to 0.8.
                float rate = (float) animation.getAnimatedValue();
                leftAnim.setRate(rate);
                centerAnim.setRate(rate + 0.1f);
            }
        }, 2000, 0);

        // This pair starts 500 ms after the first and the third pair at 1200 ms, so the three
        // effects are out of step.
        anim2 = createAnimator(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                rightAnim.setRate(rate);
                bottomAnim.setRate(rate + 0.1f);
            }
        }, 2000, 500);

        anim3 = createAnimator(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rate = (float) animation.getAnimatedValue();
                bottomEndAnim.setRate(rate);
                bottomStartAnim.setRate(rate + 0.1f);
            }
        }, 2000, 1200);

    }

    private ValueAnimator createAnimator(ValueAnimator.AnimatorUpdateListener listener, long duration, long delay) {
        // Each animator sweeps from 0 to 0.7 linearly over duration ms, then reverses. 100 repeats
        // give 101 passes, e.g. 101 × 2000 ms = 202 s before it stops on its own.
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 0.7f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(listener);
        animator.setDuration(duration);
        animator.setRepeatCount(100);
        animator.setRepeatMode(ValueAnimator.REVERSE);

        // Start is deferred through a Handler on the calling thread's looper, so this needs a
        // looper thread. A delay of 0 still waits for the next message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        }, delay);
        return animator;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Listeners are removed before cancel, so neither further rate updates nor the cancel and
        // end callbacks reach the animation views.
        if (anim1 != null) {
            anim1.removeAllUpdateListeners();
            anim1.removeAllListeners();
            anim1.cancel();
        }

        if (anim2 != null) {
            anim2.removeAllUpdateListeners();
            anim2.removeAllListeners();
            anim2.cancel();
        }

        if (anim3 != null) {
            anim3.removeAllUpdateListeners();
            anim3.removeAllListeners();
            anim3.cancel();
        }
    }
}
