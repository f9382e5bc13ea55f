/*
 * Read-only helpers around the build's channel data in AppBuildInfo. They give the channel and
 * market names, a Custom-Agent header string, and a foreground check for this process. The
 * launcher-badge hooks do nothing for a plain launcher.
 */
package com.drametec.monking.base.config;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * 渠道信息与桌面角标
 */
public class ChannelInfo {

    public static String getChannel() {
        return AppBuildInfo.umengChannel;
    }

    public static String getMarketName() {
        return AppBuildInfo.channelName;
    }

    /**
     * Sent as the Custom-Agent header: app version, system and device.
     */
    public static String getCustomAgent() {
        // With versionName 1.2, release 9, model M and channel c, this gives "monking/1.2 (Android
        // 9; M; c)".
        return "monking/" + AppBuildInfo.versionName + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + "; " + getChannel() + ")";
    }

    /**
     * Whether the app is in the foreground, where new messages need no notification.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no service or no process list, the app counts as in the background, so callers go
        // on to notify.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            // The own process is matched by pid; if it is missing from the list, the method falls
            // through to false.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Launcher badges are vendor features; a plain launcher shows the notification itself.
     */
    public static void postNotification(Context context, int uiVersion, Notification notification) {
    }

    /**
     * Refreshes the launcher badge after the unread count changed; a plain launcher has none.
     */
    public static void update(Context context) {
    }
}
