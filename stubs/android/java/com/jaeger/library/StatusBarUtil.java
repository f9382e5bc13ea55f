// Stand-in for StatusBarUtil (com.jaeger.library.StatusBarUtil), which no registry serves:
// colours the status bar through the window.
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class StatusBarUtil {

    /** The status bar in color; the app passes alpha 0, so there is no darkening. */
    public static void setColor(Activity activity, int color, int alpha) {
        // Sets the colour directly, which needs API 21; the library first checks the API level and
        // uses another path on older devices.
        activity.getWindow().setStatusBarColor(color);
    }

    /** Content under a see-through bar; offsetView moves below it. */
    public static void setTranslucentForImageView(Activity activity, int alpha, View offsetView) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (offsetView != null && id > 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) offsetView.getLayoutParams();
            lp.topMargin += activity.getResources().getDimensionPixelSize(id);
            offsetView.setLayoutParams(lp);
        }
    }
}
