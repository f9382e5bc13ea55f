/* Stand-in for the LessCode utility library (not served by any registry): CacheLess. */
package com.zallavex.lesscode.core;

import com.hyphenate.util.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * String cache on disk: one file per key, named by the key's md5, in the "less_cache" folder of
 * the configured context's cache dir.
 */
public class CacheLess {

    /**
     * The cached value, or null when missing or older than maxAge ms; a stale value is still
     * returned while there is no network.
     */
    public static String $get(String key, long maxAge) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        if (System.currentTimeMillis() - file.lastModified() > maxAge
                && NetUtils.hasNetwork($.context())) {
            return null;
        }
        try {
            return FileLess.$read(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores the value under key; written to a temporary file first, then renamed. */
    public static void $set(String key, String value) {
        File file = file(key);
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
        } catch (IOException e) {
            tmp.delete();
            LogLess.$e("cache write failed: %s", e);
        }
    }

    private static File file(String key) {
        return new File(new File($.context().getCacheDir(), "less_cache"), EncodeLess.$md5(key));
    }
}
