/* Stand-in for the LessCode utility library (not served by any registry): DisplayLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Unit conversions and screen size. */
public class h {

    /** dp to px. */
    public static int a(float dp) {
        return Math.round(dp * metrics().density);
    }

    /** Screen width in px. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** sp to px. */
    public static int b(float sp) {
        return Math.round(sp * metrics().scaledDensity);
    }

    private static DisplayMetrics metrics() {
        Context c = a_2.context;
        return (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics();
    }
}
