/* Stand-in for the LessCode debug library (not served by any registry): a key/value row. */
package com.zallavex.lesscode.debug;

/** One key/value pair on the debug screen's first page. */
public class DebugKV {

    final String key;
    final String value;

    public DebugKV(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
