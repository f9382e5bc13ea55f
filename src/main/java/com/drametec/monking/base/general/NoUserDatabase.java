/*
 * Lazily opens one shared LiteOrm database named "monking_no_user", not tied to any user id,
 * behind a double-checked singleton. getLiteOrm opens it on first use with the session context.
 * The class has no close method, so once opened, the same instance is returned from then on.
 */
package com.drametec.monking.base.general;

import android.content.Context;

import com.drametec.monking.base.config.UserSession;
import com.litesuits.orm.LiteOrm;

public class NoUserDatabase {
    private static volatile NoUserDatabase instance;
    private volatile LiteOrm liteOrm;

    private static NoUserDatabase getInstance() {
        if (instance == null) {
            synchronized (NoUserDatabase.class) {
                if (instance == null) {
                    instance = new NoUserDatabase();
                }
            }
        }

        return instance;
    }

    public static void initialize(Context context) {
        if (getInstance().liteOrm == null) {
            // database for no user group
            getInstance().liteOrm = LiteOrm.newSingleInstance(context.getApplicationContext(), "monking_no_user");
            getInstance().liteOrm.setDebugged(true);
        }
    }

    public static LiteOrm getLiteOrm() {
        if (getInstance().liteOrm == null) {
            initialize(UserSession.getContext());
        }
        return getInstance().liteOrm;
    }
}
