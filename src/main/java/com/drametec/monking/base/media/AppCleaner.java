/*
 * Static cleanup hook whose clean method releases the database kept by DatabaseHolder and does
 * nothing else.
 */
package com.drametec.monking.base.media;

import android.app.Application;

import com.drametec.monking.base.general.DatabaseHolder;

/**
 * Cleans up after the main screen: closes the signed-in user's database, so the next sign-in
 * opens its own.
 */
public class AppCleaner {

    public static void clean(Application application) {
        DatabaseHolder.release();
    }
}
