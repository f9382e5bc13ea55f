/* Stand-in for the LessCode debug library (not served by any registry): API entry callback. */
package com.zallavex.lesscode.debug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/** Runs an API entry when the user taps its row; report back with b_2.a / b_2.b(api, adapter). */
public interface d_2 {
    void a(Context context, c_2 api, RecyclerView.Adapter adapter);
}
