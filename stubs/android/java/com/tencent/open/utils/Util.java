// Stand-in for the Tencent QQ Open SDK's Util helper, which no registry serves.
package com.tencent.open.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helper for QQ sign-in responses. */
public final class Util {

    private Util() {
    }

    /** Parses a JSON object; a null response gives an empty object. */
    public static JSONObject parseJson(String response) throws JSONException {
        return response == null ? new JSONObject() : new JSONObject(response);
    }
}
