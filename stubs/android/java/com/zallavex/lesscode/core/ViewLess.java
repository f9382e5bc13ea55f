/* Stand-in for the LessCode utility library (not served by any registry): ViewLess. */
package com.zallavex.lesscode.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** Typed findViewById helpers. */
public class ViewLess {

    @SuppressWarnings("unchecked")
    public static <T extends View> T $(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T $(Dialog dialog, int id) {
        return (T) dialog.findViewById(id);
    }
}
