/* Stand-in for the LessCode debug library (not served by any registry): API entry callback. */
package com.zallavex.lesscode.debug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Runs an API entry when the user taps its row; report back with
 * DebugActivity.updateDebugApiToSuccess / updateDebugApiToFailure(api, adapter).
 */
public interface DebugApiCallBack {
    void invoke(Context context, DebugApi api, RecyclerView.Adapter adapter);
}
