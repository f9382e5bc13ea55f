// Stand-in for the TalkingData analytics SDK's internal holder class ab, which no registry serves.
package com.tendcloud.tenddata;

import android.content.Context;

/** Holds the application context set by {@link TCAgent#init}; null before that. */
public class ab {
    public static Context mContext;
}
