/*
 * A custom View that draws the renderer's shape on each draw, centered at half of viewWidth and
 * viewHeight, which default to 30dp converted to pixels. setRate stores the value and requests a
 * redraw through postInvalidate, which may be called off the UI thread. The width and height
 * setters request no redraw and only take effect at the next draw.
 */
package com.drametec.monking.base.view.giftanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zallavex.lesscode.core.DisplayLess;

public class GiftAnimationView extends View {

    private float rate = 0;
    private float viewWidth =DisplayLess.$dp2px( 30.0f) ;
    private float viewHeight =DisplayLess.$dp2px( 30.0f);

    public GiftAnimationView(Context context) {
        super(context);
    }

    public GiftAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas){
        GiftAnimationRenderer.drawGift(canvas,rate,viewWidth,viewHeight);
    }

    public float getRate() {
        return rate;
    }
    public void setRate(float rate) {
        this.rate = rate;
        postInvalidate();
    }
    public float getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

}
