// Stand-in for the TongKit SDK, which no registry serves; starts nothing remote.
package com.tongkit.sdk;

import android.content.Context;

/** Entry point: {@code TongKit.with(context, bridge).start()}. */
public final class TongKit {

    /** Implemented by the app's bridge class handed to {@link #with}; declares no methods. */
    public interface Bridge {
    }

    private static TongKit started;

    private final Context context;
    private final Bridge bridge;

    private TongKit(Context context, Bridge bridge) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.bridge = bridge;
    }

    public static TongKit with(Context context, Bridge bridge) {
        return new TongKit(context, bridge);
    }

    /** Makes this the running instance; there is no service to connect to. */
    public void start() {
        synchronized (TongKit.class) {
            started = this;
        }
    }
}
