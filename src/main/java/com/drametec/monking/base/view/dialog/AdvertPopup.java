/*
 * Full-screen advert popup with a single wired control. Tapping access opens url through
 * ActivityLauncher.startWebPayActivity and then dismisses the popup. Unlike the game variant, this
 * one wires no close control.
 */
package com.drametec.monking.base.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;

public class AdvertPopup extends PopupWindow {

    public AdvertPopup(final Activity activity, final String url) {
        super(activity);

        View layout = LayoutInflater.from(activity).inflate(R.layout.advert_popup_layout, null);
        setContentView(layout);
        // The launch is requested first, then the popup dismisses itself.
        ViewLess.$(layout, R.id.adver_access_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startWebPayActivity(activity, url);
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Transparent background: colour value 0 has zero alpha.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
