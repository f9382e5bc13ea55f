/*
 * Carries a response body plus a flag telling whether it came from cache; MyDebugActivity receives
 * these over RxBus and logs the body under a cache or network title.
 */
package com.drametec.monking.debug;

import android.support.annotation.Keep;

@Keep
public class MyDebugEvent {
    private String body;
    private boolean is_cache;

    public MyDebugEvent(String body, boolean is_cache) {
        this.body = body;
        this.is_cache = is_cache;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean is_cache() {
        return is_cache;
    }

    public void setIs_cache(boolean is_cache) {
        this.is_cache = is_cache;
    }
}
