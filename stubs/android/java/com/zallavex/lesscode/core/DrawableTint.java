/* Stand-in for the LessCode utility library (not served by any registry): drawable tinting. */
package com.zallavex.lesscode.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/** Tints drawables through DrawableCompat. */
public class DrawableTint {

    /** A mutated, wrapped copy of drawable tinted with colors. */
    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    /** As {@link #tint(Drawable, ColorStateList)} with the given blending mode. */
    public static Drawable tint(Drawable drawable, ColorStateList colors, PorterDuff.Mode mode) {
        Drawable wrapped = tint(drawable, colors);
        DrawableCompat.setTintMode(wrapped, mode);
        return wrapped;
    }
}
