/* Stand-in for the LessCode utility library (not served by any registry): SharedPreferenceLess. */
package com.zallavex.lesscode.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Default shared preferences of the context configured in {@link $}. */
public class SharedPreferenceLess {

    /** Stores value by its type (Integer, Long, else as a String); null removes the key. */
    public static void $put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static String $get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int $get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long $get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /** Removes the key. */
    public static void $remove(String key) {
        prefs().edit().remove(key).apply();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences($.context());
    }
}
