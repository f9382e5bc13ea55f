/* Stand-in for the LessCode debug library (not served by any registry): an API entry. */
package com.zallavex.lesscode.debug;

/** One API entry on the debug screen's second page: title, url, callback and last result. */
public class DebugApi {

    static final int NONE = 0;
    static final int SUCCESS = 1;
    static final int FAILURE = 2;

    final String title;
    final String url;
    final DebugApiCallBack callback;
    /** NONE until run, then SUCCESS or FAILURE of the last run. */
    int state = NONE;

    public DebugApi(String title, String url, DebugApiCallBack callback) {
        this.title = title;
        this.url = url;
        this.callback = callback;
    }

    /** The title. */
    public String getTitle() {
        return title;
    }
}
