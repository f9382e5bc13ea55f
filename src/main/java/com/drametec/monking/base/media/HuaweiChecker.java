/*
 * Detects Huawei devices by a case-insensitive match on Build.MANUFACTURER. The literal comes
 * first, so a null manufacturer yields false instead of throwing.
 */
package com.drametec.monking.base.media;

import android.content.Context;
import android.os.Build;

/**
 * Tells Huawei devices apart: they receive push through Huawei Push instead of MiPush.
 */
public class HuaweiChecker {

    public static boolean isHuawei(Context context) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
