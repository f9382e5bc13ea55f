/* Stand-in for the LessCode utility library (not served by any registry): FileLess. */
package com.zallavex.lesscode.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** File helpers. */
public class FileLess {

    /** Reads the whole stream as UTF-8 and closes it. */
    public static String $read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Deletes everything inside dir, keeping dir itself. */
    public static void $del(File dir) {
        $del(dir, true);
    }

    /** Deletes file or dir recursively; with keepRoot a dir itself is kept (emptied). */
    public static void $del(File file, boolean keepRoot) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                $del(child, false);
            }
        }
        if (!keepRoot || !file.isDirectory()) {
            file.delete();
        }
    }
}
