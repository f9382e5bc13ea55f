/* Stand-in for the LessCode utility library (not served by any registry): throttled click. */
package com.zallavex.lesscode.core.other;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming sooner than {@link #getThrottleTime()} ms after the
 * last one.
 */
public abstract class ViewThrottleClickListener implements View.OnClickListener {

    private long last = -1;

    /** The throttled click. */
    public abstract void throttleClick(View v);

    /** Minimum time between handled clicks, in ms. */
    public long getThrottleTime() {
        return 1000;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (last < 0 || now - last >= getThrottleTime()) {
            last = now;
            throttleClick(v);
        }
    }
}
