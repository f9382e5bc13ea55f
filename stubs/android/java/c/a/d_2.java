// Stand-in for the Once library ("do things once", obfuscated as c.a.d_2), which no registry serves.
package c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which tags were done (per install, per app version, per process session) and which
 * were marked to do. State lives in the SharedPreferences file "once"; call {@link #a(Context)}
 * once at startup before any other method.
 */
public final class d_2 {

    public static final int THIS_APP_INSTALL = 0;
    public static final int THIS_APP_VERSION = 1;
    public static final int THIS_APP_SESSION = 2;

    private static final String DONE = "done.";
    private static final String TODO = "todo.";
    private static final Set<String> sessionDone = new HashSet<>();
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

    /** beenDone: whether tag was marked done within scope (install, this version or this session). */
    public static synchronized boolean a(int scope, String tag) {
        SharedPreferences p = prefs();
        switch (scope) {
            case THIS_APP_INSTALL:
                return p.contains(DONE + tag);
            case THIS_APP_VERSION:
                return p.contains(DONE + tag) && p.getInt(DONE + tag, 0) == versionCode;
            case THIS_APP_SESSION:
                return sessionDone.contains(tag);
            default:
                throw new IllegalArgumentException("unknown scope " + scope);
        }
    }

    /** markDone: records tag as done now (in this version and session) and clears its to-do. */
    public static synchronized void c(String tag) {
        prefs().edit().putInt(DONE + tag, versionCode).remove(TODO + tag).apply();
        sessionDone.add(tag);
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
