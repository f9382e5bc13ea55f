package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.ApiError;

/**
 * The IM relay standing in for the Hyphenate cloud. A user logs in with uid + hx_sign and gets a
 * session (a newer login replaces it: the old one's poll answers 206); messages wait in a queue
 * per recipient until that recipient polls. Error codes follow the IM SDK's: 201 not logged in,
 * 202 wrong password, 204 no such user, 206 logged in on another device.
 */
final class Im {

    private final Store store;
    /** uid → current session. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    private final List<JsonObject> log = new ArrayList<>();
    private long nextId = 1;
    private boolean closed;

    Im(Store store) {
        this.store = store;
    }

    private JsonObject user(String uid) {
        try {
            return store.user(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Returns the new session id. */
    synchronized String login(String uid, String password) throws ApiError {
        JsonObject u = user(uid);
        if (u == null) throw new ApiError(204, "用户不存在");
        if (!password.equals(u.get("hx_sign").getAsString())) throw new ApiError(202, "用户名或密码错误");
        String session = UUID.randomUUID().toString();
        sessions.put(uid, session);
        notifyAll();
        return session;
    }

    synchronized void logout(String uid, String session) {
        if (session.equals(sessions.get(uid))) {
            sessions.remove(uid);
            notifyAll();
        }
    }

    private void check(String uid, String session) throws ApiError {
        String current = sessions.get(uid);
        if (current == null) throw new ApiError(201, "未登录");
        if (!current.equals(session)) throw new ApiError(206, "账号已在其他设备登录");
    }

    /** Send from a logged-in client. */
    synchronized JsonObject send(String from, String session, String to, String text) throws ApiError {
        check(from, session);
        if (user(to) == null) throw new ApiError(204, "用户不存在");
        return deliver(from, to, text);
    }

    /** Queues a message for its recipient (no login check: the sender is trusted). */
    synchronized JsonObject deliver(String from, String to, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("text", text);
        m.addProperty("time", System.currentTimeMillis());
        log.add(m);
        List<JsonObject> q = queues.get(to);
        if (q == null) queues.put(to, q = new ArrayList<>());
        q.add(m);
        notifyAll();
        return m.deepCopy();
    }

    /** Waits up to waitMs (at most 30 s) for messages to uid, then hands over and forgets them. */
    synchronized JsonArray poll(String uid, String session, long waitMs) throws ApiError, InterruptedException {
        long end = System.currentTimeMillis() + Math.min(Math.max(waitMs, 0), 30000);
        while (true) {
            check(uid, session);
            List<JsonObject> q = queues.get(uid);
            long left = end - System.currentTimeMillis();
            if ((q != null && !q.isEmpty()) || left <= 0 || closed) break;
            wait(left);
        }
        JsonArray out = new JsonArray();
        List<JsonObject> q = queues.remove(uid);
        if (q != null) for (JsonObject m : q) out.add(m.deepCopy());
        return out;
    }

    synchronized List<JsonObject> sentBy(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : log) if (m.get("from").getAsString().equals(uid)) out.add(m.deepCopy());
        return out;
    }

    /** Wakes every waiting poll (server stopping). */
    synchronized void close() {
        closed = true;
        notifyAll();
    }
}
