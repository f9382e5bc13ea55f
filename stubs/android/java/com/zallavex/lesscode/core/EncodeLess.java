/* Stand-in for the LessCode utility library (not served by any registry): EncodeLess. */
package com.zallavex.lesscode.core;

import okio.ByteString;

/** Hashing. */
public class EncodeLess {

    /** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
    public static String $md5(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
