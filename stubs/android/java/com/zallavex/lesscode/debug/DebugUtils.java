/* Stand-in for the LessCode debug library (not served by any registry): JSON formatting. */
package com.zallavex.lesscode.debug;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/** Debug text helpers. */
public class DebugUtils {

    /** body pretty-printed when it is a JSON object or array, else body unchanged. */
    public static String formatBodyToJson(String body) {
        if (body == null) {
            return null;
        }
        try {
            JsonElement json = new JsonParser().parse(body);
            if (json.isJsonObject() || json.isJsonArray()) {
                return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(json);
            }
        } catch (JsonParseException e) {
            // not JSON
        }
        return body;
    }
}
