// Stand-in for the TongKit SDK, which no registry serves; starts nothing remote.
package com.tongkit.sdk;

import android.content.Context;

/** Entry point: {@code TongKit.with(context, bridge).start()}. */
public final class TongKit {

    /** Implemented by the app's bridge class handed to {@link #with}; declares no methods. */
    public interface Bridge {
    }

    private TongKit() {
    }

    public static TongKit with(Context context, Bridge bridge) {
        return new TongKit();
    }

    /** There is no service to connect to, so this starts nothing. */
    public void start() {
    }
}
