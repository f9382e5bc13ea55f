/* Stand-in for the LessCode utility library (not served by any registry): DisplayLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Unit conversions and screen size. */
public class DisplayLess {

    /** dp to px. */
    public static int $dp2px(float dp) {
        return Math.round(dp * metrics().density);
    }

    /** Screen width in px. */
    public static int $width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** sp to px. */
    public static int $sp2px(float sp) {
        return Math.round(sp * metrics().scaledDensity);
    }

    private static DisplayMetrics metrics() {
        Context c = $.context;
        return (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics();
    }
}
