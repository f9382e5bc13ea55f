/*
 * Full-screen popup that shows one picture from picUrl over a blurred copy of the calling
 * activity's screen. The BlurringView is pointed at the activity's android.R.id.content view.
 * Glide then loads the image into the ImageView, which has a PhotoViewAttacher with zoom turned
 * off.
 */
package com.drametec.monking.base.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.drametec.monking.base.R;
import com.drametec.monking.base.view.BlurringView;
import com.tendcloud.tenddata.ab;

public class BigPicPopup extends PopupWindow {
    public BigPicPopup(Activity activity,String picUrl) {
        super(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.view_bigpic_window, null);
        BlurringView blurredView=layout.findViewById(R.id.blurview);
        // The blur source is the activity's content root, so whatever that view shows is drawn
        // blurred behind the picture.
        blurredView.setBlurredView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        ImageView picView=layout.findViewById(R.id.picview);
        uk.co.senab.photoview.PhotoViewAttacher attacher=new uk.co.senab.photoview.PhotoViewAttacher(picView);
        // The attacher stays attached, but zooming is switched off.
        attacher.setZoomable(false);
        // Integer.MIN_VALUE for both sides is Glide's SIZE_ORIGINAL, so the image is loaded at its
        // source size rather than at the view's size.
        Glide.with(ab.mContext).load(picUrl).override(Integer.MIN_VALUE,Integer.MIN_VALUE).into(picView);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
