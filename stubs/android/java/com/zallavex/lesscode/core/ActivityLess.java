/* Stand-in for the LessCode utility library (not served by any registry): ActivityLess. */
package com.zallavex.lesscode.core;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/** Window helpers for activities. */
public class ActivityLess {

    /** Full screen without a title bar; call before setContentView. */
    public static void $fullScreen(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Makes the window background transparent to avoid overdraw; call after setContentView. */
    public static void $optimizeBackgroundOverdraw(Activity activity) {
        activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
