/* Stand-in for the LessCode utility library (not served by any registry): ToastLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.widget.Toast;

/** Toasts. */
public class ToastLess {

    /** Shows text in a short toast. */
    public static void $(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
