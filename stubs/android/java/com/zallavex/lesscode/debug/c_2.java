/* Stand-in for the LessCode debug library (not served by any registry): an API entry. */
package com.zallavex.lesscode.debug;

/** One API entry on the debug screen's second page: title, url, callback and last result. */
public class c_2 {

    static final int NONE = 0;
    static final int SUCCESS = 1;
    static final int FAILURE = 2;

    final String title;
    final String url;
    final d_2 callback;
    /** NONE until run, then SUCCESS or FAILURE of the last run. */
    int state = NONE;

    public c_2(String title, String url, d_2 callback) {
        this.title = title;
        this.url = url;
        this.callback = callback;
    }

    /** The title. */
    public String a() {
        return title;
    }
}
