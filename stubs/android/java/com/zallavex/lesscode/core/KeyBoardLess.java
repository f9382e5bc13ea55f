/* Stand-in for the LessCode utility library (not served by any registry): KeyBoardLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard helpers. */
public class KeyBoardLess {

    /** Hides the soft keyboard shown for view's window. */
    public static void $hide(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
