/* Stand-in for the LessCode utility library (not served by any registry): ResourceLess. */
package com.zallavex.lesscode.core;

import android.content.Context;

import java.util.Locale;

/** Resource ids by name. */
public class ResourceLess {

    /** Resource types; the lowercase constant name is the resource type name. */
    public enum TYPE {
        DRAWABLE
    }

    /** The id of the resource name of the given type in the app's package, 0 if none. */
    public static int $id(Context context, String name, TYPE type) {
        return context.getResources().getIdentifier(name, type.name().toLowerCase(Locale.US),
                context.getPackageName());
    }
}
