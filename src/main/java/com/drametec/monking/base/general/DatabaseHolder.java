/*
 * Holds a lazily opened per-user LiteOrm database behind a double-checked singleton. initialize
 * opens "monking_<userId>.db", for example "monking_42.db", only when the session user id is not
 * "0" and no database is open yet. getLiteOrm opens one on demand using the session context.
 * release closes the database and discards the holder.
 */
package com.drametec.monking.base.general;

import android.content.Context;
import android.text.TextUtils;

import com.drametec.monking.base.config.UserSession;
import com.litesuits.orm.LiteOrm;

public class DatabaseHolder {
    private static volatile DatabaseHolder instance;
    private volatile LiteOrm liteOrm;

    private static DatabaseHolder getInstance() {
        if (instance == null) {
            synchronized (DatabaseHolder.class) {
                if (instance == null) {
                    instance = new DatabaseHolder();
                }
            }
        }

        return instance;
    }

    public static void initialize(Context context) {
        String userId = "" + UserSession.getUserId();
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId) && getInstance().liteOrm == null) {
            String dbName = "monking_" + userId + ".db";
            getInstance().liteOrm = LiteOrm.newSingleInstance(context.getApplicationContext(), dbName);
            getInstance().liteOrm.setDebugged(true);
        }
    }

    public static LiteOrm getLiteOrm() {
        if (getInstance().liteOrm == null) {
            // When the user id is "0", initialize leaves liteOrm null, so this returns null to the
            // caller.
            initialize(UserSession.getContext());
        }
        return getInstance().liteOrm;
    }

    public static void release() {
        if (instance != null && instance.liteOrm != null) {
            instance.liteOrm.close();
        }

        if (instance != null) {
            // With the instance gone, the next getLiteOrm builds a fresh holder and opens a
            // database for whatever user id the session holds by then.
            instance = null;
        }
    }
}
