package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        s.auth("GET api/user/recommends", r -> m.recommends(r.uid()));
        s.auth("GET api/common/version", r -> r.needInt("type") == 1 ? m.version : null);
        return m;
    }

    /** Up to 10 users of the other gender, newest first, leaving out the reserved and blocked ones. */
    private JsonArray recommends(long uid) throws Exception {
        Store st = server.store;
        JsonArray out = new JsonArray();
        synchronized (st) {
            List<Long> ids = new ArrayList<>(st.users.keySet());
            Collections.reverse(ids);
            int gender = st.users.get(uid).get("gender").getAsInt();
            for (long id : ids) {
                if (out.size() == 10) break;
                if (id == uid || id == Store.SYSTEM_UID || id == Store.OFFICIAL_UID
                        || st.users.get(id).get("gender").getAsInt() == gender
                        || st.blocks.getOrDefault(uid, Collections.emptySet()).contains(id)) continue;
                out.add(st.view(id, uid));
            }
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

    /** Creates a user to sign in with (the password stored as the app hashes it) and prints it. */
    static void demoUser(StandInServer s, String phone, String password) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String once = String.format("%032x", new BigInteger(1, md5.digest(password.getBytes(StandardCharsets.UTF_8))));
        String twice = String.format("%032x", new BigInteger(1, md5.digest(once.getBytes(StandardCharsets.UTF_8))));
        s.createUser(phone, twice.substring(6, 26), "Demo", 1);
        System.out.println("demo user: phone " + phone + ", password " + password);
    }
}
