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
public class HttpLess {

    /** Download progress callback. */
    public interface DownloadCallBack {
        /** Progress in percent (0-100), called when it changes. */
        void onDownloading(int progress);

        /** Called once the whole file is written. */
        void onDownloaded();
    }

    /**
     * Downloads url into dest on the calling thread, replacing dest (callers pass append false;
     * there is no resuming).
     */
    public static void $download(String url, File dest, boolean append, DownloadCallBack callback) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = conn.getContentLength();
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                long written = 0;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    written += n;
                    int progress = total > 0 ? (int) (written * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        callback.onDownloading(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            callback.onDownloaded();
        } finally {
            conn.disconnect();
        }
    }
}
