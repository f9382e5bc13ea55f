/*
 * Full-screen popup over an activity that shows an advert layout with a close control and an
 * access control. Close only dismisses. Access opens the given url through
 * ActivityLauncher.startWebPayActivity and then dismisses. The click listeners capture the
 * activity and the url, so both stay referenced as long as the popup's views exist.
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

public class AdvertGamePopup extends PopupWindow {

    public AdvertGamePopup(final Activity activity, final String url) {
        super(activity);

        // Inflated with no parent, so the root's XML layout params are not applied; the popup's
        // size comes from setWidth and setHeight below.
        View layout = LayoutInflater.from(activity).inflate(R.layout.advert_game_layout, null);
        setContentView(layout);
        ViewLess.$(layout, R.id.adver_close_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewLess.$(layout, R.id.adver_access_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startWebPayActivity(activity, url);
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events, such as back, while it is shown.
        setFocusable(true);
        // Colour value 0 has zero alpha, so the window background is fully transparent and only
        // the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
