/* Stand-in for the LessCode utility library (not served by any registry): drawable tinting. */
package com.zallavex.lesscode.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/** Tints drawables through DrawableCompat. */
public class DrawableTint {

    /** A mutated, wrapped copy of drawable tinted plainly (SRC_IN) with colors. */
    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        return tint(drawable, colors, PorterDuff.Mode.SRC_IN);
    }

    /** A mutated, wrapped copy of drawable tinted with colors in the given blending mode. */
    public static Drawable tint(Drawable drawable, ColorStateList colors, PorterDuff.Mode mode) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        DrawableCompat.setTintMode(wrapped, mode);
        return wrapped;
    }
}
