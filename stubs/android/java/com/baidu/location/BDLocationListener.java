// Stand-in for the Baidu location SDK, which no registry serves: listener called with each fix.
package com.baidu.location;

/** Receives the fixes of a {@link LocationClient}, on the main thread. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
