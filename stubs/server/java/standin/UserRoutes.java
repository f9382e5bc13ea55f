package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.StandInServer.ApiError;

/**
 * Part of the stand-in server. Profiles as another user sees them (liked, blocked), visits, likes, reports, the small paid gift,
 * a random next user, and the IM relay's send-as (a message from any user, no session: for tests
 * and for whoever tries the app).
 */
final class UserRoutes {

    private final Store store;
    private final GiftRoutes gifts;
    /** uid → the uids they like. */
    final Map<Long, Set<Long>> likes = new HashMap<>();
    /** "uid>id" → when uid liked id (epoch ms). */
    final Map<String, Long> likedAt = new HashMap<>();
    /** uid → the uids that visited them, newest last. */
    private final Map<Long, LinkedHashSet<Long>> visitors = new HashMap<>();
    /** Reports received: {from, uid, report_reason, report_pic}. */
    final List<JsonObject> reports = new ArrayList<>();
    private final Random random = new Random();

    private UserRoutes(Store store, GiftRoutes gifts) {
        this.store = store;
        this.gifts = gifts;
    }

    static UserRoutes register(final StandInServer s, GiftRoutes gifts) {
        final UserRoutes u = new UserRoutes(s.store, gifts);
        // Replaces the plain view: adds what the viewer has to do with the user.
        s.auth("GET api/user/{uid}", r -> u.view(r.var(0), r.uid()));
        s.auth("GET api/user/next", r -> u.next(r.uid()));
        s.auth("POST api/user/visitors", r -> {
            long id = u.other(r.need("visitor_id"), r.uid());
            synchronized (u) {
                LinkedHashSet<Long> set = u.visitors.computeIfAbsent(id, k -> new LinkedHashSet<>());
                set.remove(r.uid());
                set.add(r.uid());
            }
            return "";
        });
        s.auth("POST api/user/likes", r -> {
            long id = u.other(r.need("like_id"), r.uid());
            synchronized (u) {
                if (u.likes.computeIfAbsent(r.uid(), k -> new LinkedHashSet<>()).add(id)) u.count(id, "like_count", 1);
                u.likedAt.put(r.uid() + ">" + id, System.currentTimeMillis());
            }
            return "";
        });
        s.auth("DELETE api/user/likes/{id}", r -> {
            synchronized (u) {
                if (!u.liked(r.uid(), r.var(0))) throw new ApiError(1006, "还没有喜欢该用户");
                u.likes.get(r.uid()).remove(r.var(0));
                u.count(r.var(0), "like_count", -1);
            }
            return "";
        });
        s.auth("GET api/user/blocks/{id}", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_block", u.blocked(r.uid(), r.var(0)) ? 1 : 0);
            return o;
        });
        // The small paid gift: one gold.
        s.auth("POST api/user/reward", r -> {
            long id = u.other(r.need("uid"), r.uid());
            u.gifts.spend(r.uid(), 1);
            u.count(id, "reward_count", 1);
            return "";
        });
        s.auth("POST api/user/report", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("from", r.uid());
            o.addProperty("uid", u.other(r.need("uid"), r.uid()));
            o.addProperty("report_reason", r.opt("report_reason"));
            o.addProperty("report_pic", r.opt("report_pic"));
            synchronized (u) {
                u.reports.add(o);
            }
            return "";
        });
        s.open("POST im/send_as", r -> {
            for (String k : new String[]{"from", "to"}) {
                if (s.store.user(Long.parseLong(r.need(k))) == null) throw new ApiError(204, "用户不存在");
            }
            return s.im.deliver(r.need("from"), r.need("to"), r.need("text"));
        });
        return u;
    }

    /** The id of another existing user. */
    private long other(String id, long viewer) throws ApiError {
        long uid;
        try {
            uid = Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "参数错误");
        }
        if (uid == viewer || store.user(uid) == null) throw new ApiError(1006, "用户不存在");
        return uid;
    }

    boolean liked(long uid, long id) {
        return likes.containsKey(uid) && likes.get(uid).contains(id);
    }

    private void count(long uid, String field, int by) {
        synchronized (store) {
            JsonObject user = store.users.get(uid);
            user.addProperty(field, user.get(field).getAsInt() + by);
        }
    }

    private boolean blocked(long uid, long id) {
        synchronized (store) {
            return store.blocks.containsKey(uid) && store.blocks.get(uid).contains(id);
        }
    }

    /** The user with is_like and is_block as the viewer sees them, and the kinds of gift they got. */
    JsonObject view(long uid, long viewer) throws ApiError {
        JsonObject o = store.view(uid, viewer);
        synchronized (this) {
            o.addProperty("is_like", liked(viewer, uid) ? 1 : 0);
        }
        o.addProperty("is_block", blocked(viewer, uid) ? 1 : 0);
        JsonArray got = new JsonArray();
        for (JsonObject t : gifts.gifts(viewer, 0, uid, 1, 1000)) {
            JsonObject g = t.getAsJsonObject("gift").deepCopy();
            g.add("num", t.get("num"));
            got.add(g);
        }
        o.add("gifts", got);
        return o;
    }

    /** Any other user but the system and official accounts. */
    private JsonObject next(long viewer) throws ApiError {
        List<Long> ids = new ArrayList<>();
        synchronized (store) {
            for (long id : store.users.keySet()) {
                if (id != viewer && id != Store.SYSTEM_UID && id != Store.OFFICIAL_UID) ids.add(id);
            }
        }
        if (ids.isEmpty()) throw new ApiError(1006, "没有更多用户了");
        return view(ids.get(random.nextInt(ids.size())), viewer);
    }

    synchronized List<Long> visitors(long uid) {
        return new ArrayList<>(visitors.getOrDefault(uid, new LinkedHashSet<>()));
    }
}
