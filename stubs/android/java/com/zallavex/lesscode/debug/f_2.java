/* Stand-in for the LessCode debug library (not served by any registry): a key/value row. */
package com.zallavex.lesscode.debug;

/** One key/value pair on the debug screen's first page. */
public class f_2 {

    final String key;
    final String value;

    public f_2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
