/* Stand-in for the LessCode utility library (not served by any registry): HttpLess. */
package com.zallavex.lesscode.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking HTTP download. */
public class l {

    /** Download progress callback. */
    public interface a_2 {
        /** Progress in percent (0-100), called when it changes. */
        void a(int progress);

        /** Called once the whole file is written. */
        void a();
    }

    /**
     * Downloads url into dest on the calling thread. With append and an existing dest, the rest is
     * requested with a Range header and appended when the server answers 206. Returns dest's
     * final length in bytes.
     */
    public static long a(String url, File dest, boolean append, a_2 callback) throws Exception {
        long existing = append && dest.isFile() ? dest.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (existing > 0) {
            conn.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code == 416 && existing > 0) {
                // Nothing left to fetch: dest is already complete.
                done(callback);
                return existing;
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean resume = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long start = resume ? existing : 0;
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : start + length;
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest, resume);
            try {
                byte[] buf = new byte[8192];
                long written = start;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    written += n;
                    int progress = total > 0 ? (int) (written * 100 / total) : 0;
                    if (progress != last && callback != null) {
                        last = progress;
                        callback.a(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            done(callback);
            return dest.length();
        } finally {
            conn.disconnect();
        }
    }

    private static void done(a_2 callback) {
        if (callback != null) {
            callback.a();
        }
    }
}
