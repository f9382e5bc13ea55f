// Stand-in for the Qupai video recording SDK's QupaiManager, which no registry serves.
package com.duanqu.qupai.sdk.android;

import android.content.Context;

/** Gives out the one {@link QupaiService} of the process. */
public final class QupaiManager {

    private static final QupaiService SERVICE = new QupaiService();

    private QupaiManager() {
    }

    public static QupaiService getQupaiService(Context context) {
        return SERVICE;
    }
}
