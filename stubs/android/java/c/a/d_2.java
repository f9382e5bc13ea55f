// Stand-in for the Once library ("do things once", obfuscated as c.a.d_2), which no registry serves.
package c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Remembers which tags were done in this app version and which were marked to do. State lives in
 * the SharedPreferences file "once"; call {@link #a(Context)} once at startup before any other
 * method.
 */
public final class d_2 {

    private static final String DONE = "done.";
    private static final String TODO = "todo.";
    private static SharedPreferences prefs;
    private static int versionCode;

    private d_2() {
    }

    /** initialise: opens the store and reads this app's version code. */
    public static synchronized void a(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = app.getSharedPreferences("once", Context.MODE_PRIVATE);
        try {
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
    }

    /**
     * beenDone: whether tag was marked done in this app version. The app only asks with scope 1
     * (THIS_APP_VERSION), the one scope kept.
     */
    public static synchronized boolean a(int scope, String tag) {
        SharedPreferences p = prefs();
        return p.contains(DONE + tag) && p.getInt(DONE + tag, 0) == versionCode;
    }

    /** markDone: records tag as done in this version and clears its to-do. */
    public static synchronized void c(String tag) {
        prefs().edit().putInt(DONE + tag, versionCode).remove(TODO + tag).apply();
    }

    /** toDo: marks tag as something to do; {@link #b(String)} is true until it is marked done. */
    public static synchronized void a(String tag) {
        prefs().edit().putBoolean(TODO + tag, true).apply();
    }

    /** needToDo: true after {@link #a(String)} until {@link #c(String)}. */
    public static synchronized boolean b(String tag) {
        return prefs().getBoolean(TODO + tag, false);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("c.a.d_2.a(Context) (Once initialise) was not called");
        }
        return prefs;
    }
}
