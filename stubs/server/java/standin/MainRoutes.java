package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import standin.StandInServer.ApiError;

/**
 * Part of the stand-in server. The main screen's recommended users (user/recommends) and the
 * app's latest version (common/version), whose APK the media host serves; there is none until
 * {@link #publish} (a test's call) puts one in.
 */
final class MainRoutes {

    private final StandInServer server;
    /** The latest Android version ({vercode, vername, log, app_url}), or null before one is published. */
    private volatile JsonObject version;

    private MainRoutes(StandInServer server) {
        this.server = server;
    }

    static MainRoutes register(StandInServer s) {
        MainRoutes m = new MainRoutes(s);
        s.auth("GET api/user/recommends", r -> m.recommends(r.user));
        s.auth("GET api/common/version", r -> r.needInt("type") == 1 ? m.version : null);
        return m;
    }

    /** Up to 10 users of the other gender, newest first, leaving out the reserved and blocked ones. */
    private JsonArray recommends(JsonObject viewer) throws ApiError {
        Store st = server.store;
        long uid = viewer.get("uid").getAsLong();
        JsonArray out = new JsonArray();
        for (JsonObject u : st.others(viewer)) {
            if (out.size() == 10) break;
            if (u.get("gender").getAsInt() == viewer.get("gender").getAsInt()
                    || st.blocked(uid, u.get("uid").getAsLong())) continue;
            out.add(u);
        }
        return out;
    }

    /** Publishes a version with an APK of a few bytes at media/<name>.apk; returns it. */
    JsonObject publish(int vercode, String vername, String log) {
        String key = "monking-" + vercode + ".apk";
        server.media.files.put(key, ("APK " + vername).getBytes(StandardCharsets.UTF_8));
        JsonObject v = new JsonObject();
        v.addProperty("vercode", vercode);
        v.addProperty("vername", vername);
        v.addProperty("log", log);
        v.addProperty("app_url", server.url() + "media/" + key);
        version = v;
        return v.deepCopy();
    }
}
