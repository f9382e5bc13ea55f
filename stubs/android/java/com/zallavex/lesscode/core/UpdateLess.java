/* Stand-in for the LessCode utility library (not served by any registry): UpdateLess. */
package com.zallavex.lesscode.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/** App update: version check and APK download with a progress notification. */
public class UpdateLess {

    private static final int NOTIFICATION_ID = 0x1e55;
    private static final String CHANNEL = "less_update";

    /** Whether the server's versionCode is newer than the installed one. */
    public static boolean $hasUpdate(int serverVersionCode) {
        return serverVersionCode > AppLess.$vercode();
    }

    /**
     * Downloads the APK at url on a background thread into the external (else internal) cache
     * dir, showing progress in a notification that, when done, opens the installer on tap.
     */
    public static void $download(Context context, final String url) {
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        final NotificationManager nm =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    "Update", NotificationManager.IMPORTANCE_LOW));
        }
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        final File apk = new File(dir, "update.apk");
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        nm.notify(NOTIFICATION_ID, builder.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpLess.$download(url, apk, false, new HttpLess.DownloadCallBack() {
                        @Override
                        public void onDownloading(int progress) {
                            nm.notify(NOTIFICATION_ID,
                                    builder.setProgress(100, progress, false).build());
                        }

                        @Override
                        public void onDownloaded() {
                        }
                    });
                    builder.setProgress(0, 0, false).setAutoCancel(true)
                            .setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setContentText("Download complete");
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk),
                                    "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        builder.setContentIntent(PendingIntent.getActivity(app, 0, install,
                                PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE));
                    } catch (RuntimeException e) {
                        // file:// URIs are refused from API 24 on without a FileProvider.
                        LogLess.$e("cannot offer install of %s: %s", apk, e);
                    }
                } catch (Exception e) {
                    LogLess.$e("update download failed: %s", e);
                    builder.setProgress(0, 0, false).setAutoCancel(true)
                            .setSmallIcon(android.R.drawable.stat_notify_error)
                            .setContentText("Download failed");
                }
                nm.notify(NOTIFICATION_ID, builder.build());
            }
        }, "less-update").start();
    }
}
