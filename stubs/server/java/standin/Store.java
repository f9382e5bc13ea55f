package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;

/**
 * In-memory data of the stand-in backend: users (as the User JSON the app reads), passwords,
 * login bindings, tokens, captchas, blocks and feedback. Its instance methods are synchronized and
 * hand out copies; routes that use the maps directly hold the store's lock.
 */
final class Store {

    /** Reserved ids: the system and the official (customer service) accounts. */
    static final long SYSTEM_UID = 10000, OFFICIAL_UID = 10001;

    private final SecureRandom random = new SecureRandom();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, String> passwords = new HashMap<>();
    /** "phone:<phone>" or "<login type>:<open id or code>" → uid. */
    final Map<String, Long> bindings = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** "<phone>#<type>" → code. */
    private final Map<String, String> captchas = new HashMap<>();
    /** uid → the uids they blocked, oldest first. */
    final Map<Long, Set<Long>> blocks = new HashMap<>();
    /** Feedback received: {uid, reason, image}. */
    final List<JsonObject> feedbacks = new ArrayList<>();
    private long nextUid = 10002;

    Store() {
        add(SYSTEM_UID, "系统消息", 1);
        add(OFFICIAL_UID, "官方客服", 0);
    }

    private JsonObject add(long uid, String nickname, int gender) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("nickname", nickname);
        u.addProperty("gender", gender);
        u.addProperty("avatar", "");
        u.addProperty("avatar_state", 0);
        u.addProperty("is_vip", false);
        u.addProperty("like_count", 0);
        u.addProperty("reward_count", 0);
        u.addProperty("album_count", 0);
        u.add("albums", new JsonArray());
        // Profile texts not filled in yet come as "", as the app reads them.
        for (String f : new String[]{"spoken", "job", "skill", "learn", "income", "education", "address"}) {
            u.addProperty(f, "");
        }
        u.addProperty("hx_sign", hex(8));
        u.addProperty("created", System.currentTimeMillis() / 1000);
        users.put(uid, u);
        return u;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    /** Gives the user a new token (the old one stops working) and returns a full copy. */
    synchronized JsonObject issueToken(JsonObject u) {
        if (u.has("token")) tokens.remove(u.get("token").getAsString());
        String token = hex(16);
        u.addProperty("token", token);
        tokens.put(token, u.get("uid").getAsLong());
        return u.deepCopy();
    }

    synchronized JsonObject createUser(String phone, String password, String nickname, int gender) {
        JsonObject u = add(nextUid++, nickname, gender);
        long uid = u.get("uid").getAsLong();
        if (phone != null) {
            u.addProperty("username", phone);
            bindings.put("phone:" + phone, uid);
        }
        passwords.put(uid, password);
        return issueToken(u);
    }

    synchronized JsonObject user(long uid) {
        JsonObject u = users.get(uid);
        return u == null ? null : u.deepCopy();
    }

    synchronized JsonObject byToken(String token) {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : user(uid);
    }

    /** A user as viewer sees it: others' token, IM password and phone are left out. */
    synchronized JsonObject view(long uid, long viewer) throws ApiError {
        JsonObject u = user(uid);
        if (u == null) throw new ApiError(1006, "用户不存在");
        if (uid != viewer) {
            u.remove("token");
            u.remove("hx_sign");
            u.remove("username");
        }
        return u;
    }

    /** The id of another existing user. */
    synchronized long other(long id, long viewer) throws ApiError {
        if (id == viewer || !users.containsKey(id)) throw new ApiError(1006, "用户不存在");
        return id;
    }

    /** Whether uid blocked id. */
    synchronized boolean blocked(long uid, long id) {
        return blocks.getOrDefault(uid, Collections.emptySet()).contains(id);
    }

    /**
     * Everyone but the viewer and the system and official accounts, as the viewer sees them, with
     * "distance" in km (-1 where either has no position), newest first.
     */
    synchronized List<JsonObject> others(JsonObject viewer) throws ApiError {
        long me = viewer.get("uid").getAsLong();
        List<JsonObject> list = new ArrayList<>();
        for (long id : users.keySet()) {
            if (id == me || id == SYSTEM_UID || id == OFFICIAL_UID) continue;
            JsonObject u = view(id, me);
            u.addProperty("distance", distance(viewer, u));
            list.add(u);
        }
        list.sort(Comparator.comparingLong((JsonObject u) -> -u.get("created").getAsLong())
                .thenComparingLong(u -> -u.get("uid").getAsLong()));
        return list;
    }

    /** Nearest first (a stable sort); users without a position last. */
    static void byDistance(List<JsonObject> list) {
        list.sort(Comparator.comparingDouble(u -> u.get("distance").getAsDouble() < 0 ? Double.MAX_VALUE
                : u.get("distance").getAsDouble()));
    }

    /** Kilometres between two users' last positions, -1 if either has none. */
    private static double distance(JsonObject a, JsonObject b) {
        if (!a.has("last_lat") || !b.has("last_lat")) return -1;
        double la1 = Math.toRadians(a.get("last_lat").getAsDouble()), la2 = Math.toRadians(b.get("last_lat").getAsDouble());
        double dLng = Math.toRadians(b.get("last_lng").getAsDouble() - a.get("last_lng").getAsDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Makes a new 4-digit code for (phone, type): 0 register, 1 forgot, 2 bind, 3 unbind, 4 login. */
    synchronized String sendCaptcha(String phone, int type) throws ApiError {
        if (!phone.matches("1\\d{10}")) throw new ApiError(1001, "手机号格式错误");
        if (type < 0 || type > 4) throw new ApiError(1001, "参数错误: type");
        boolean taken = bindings.containsKey("phone:" + phone);
        if ((type == 0 || type == 2) && taken) throw new ApiError(1003, "该手机号已注册");
        if ((type == 1 || type == 4) && !taken) throw new ApiError(1006, "该手机号未注册");
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(phone + "#" + type, code);
        return code;
    }

    synchronized String lastCaptcha(String phone, int type) {
        return captchas.get(phone + "#" + type);
    }

    /** Checks and uses up a captcha. */
    synchronized void useCaptcha(String phone, int type, String code) throws ApiError {
        if (!code.equals(captchas.get(phone + "#" + type))) throw new ApiError(1002, "验证码错误");
        captchas.remove(phone + "#" + type);
    }

    synchronized JsonObject register(String phone, String captcha, String password, String nickname, int gender)
            throws ApiError {
        if (bindings.containsKey("phone:" + phone)) throw new ApiError(1003, "该手机号已注册");
        useCaptcha(phone, 0, captcha);
        return createUser(phone, password, nickname, gender == 1 ? 1 : 0);
    }

    /** POST user/login: type 0 phone+password, 4 phone+SMS code, 1 QQ / 3 Weibo (access_token, open_id). */
    synchronized JsonObject login(Req r) throws ApiError {
        int type = r.needInt("type");
        if (type == 0 || type == 4) {
            String phone = r.need("phone");
            String password = r.need("password");
            Long uid = bindings.get("phone:" + phone);
            if (type == 0) {
                if (uid == null || !password.equals(passwords.get(uid))) throw new ApiError(1005, "手机号或密码错误");
            } else {
                if (uid == null) throw new ApiError(1006, "该手机号未注册");
                useCaptcha(phone, 4, password);
            }
            return issueToken(users.get(uid));
        }
        if (type != 1 && type != 3) throw new ApiError(1001, "参数错误: type");
        r.need("access_token");
        String key = type + ":" + r.need("open_id");
        Long uid = bindings.get(key);
        if (uid == null) {
            uid = nextUid++;
            add(uid, (type == 1 ? "QQ用户" : "微博用户") + uid, 0);
            bindings.put(key, uid);
        }
        return issueToken(users.get(uid));
    }
}
