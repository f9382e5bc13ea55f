/* Stand-in for the LessCode utility library (not served by any registry): StorageLess. */
package com.zallavex.lesscode.core;

import android.os.Environment;

/** Storage state. */
public class StorageLess {

    /** External storage (sd card). */
    public static class Sdcard {

        /** Whether external storage is mounted read-write. */
        public static boolean $ready() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }
}
