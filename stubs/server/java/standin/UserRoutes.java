package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.StandInServer.ApiError;

/**
 * Part of the stand-in server. Profiles as another user sees them (liked, blocked), visits, likes, reports, the small paid gift
 * and a random next user.
 */
final class UserRoutes {

    private final Store store;
    private final GiftRoutes gifts;
    /** uid → the uids they like → when (epoch ms), oldest first. */
    final Map<Long, Map<Long, Long>> likes = new HashMap<>();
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
        final Store st = s.store;
        s.auth("GET api/user/{uid}", r -> u.view(r.var(0), r.uid()));
        s.auth("GET api/user/next", r -> u.next(r.user));
        s.auth("POST api/user/visitors", r -> {
            long id = st.other(r.needLong("visitor_id"), r.uid());
            synchronized (u) {
                LinkedHashSet<Long> set = u.visitors.computeIfAbsent(id, k -> new LinkedHashSet<>());
                set.remove(r.uid());
                set.add(r.uid());
            }
            return null;
        });
        s.auth("POST api/user/likes", r -> {
            long id = st.other(r.needLong("like_id"), r.uid());
            synchronized (u) {
                if (u.likes.computeIfAbsent(r.uid(), k -> new LinkedHashMap<>()).put(id, System.currentTimeMillis()) == null) {
                    u.count(id, "like_count", 1);
                }
            }
            return null;
        });
        s.auth("DELETE api/user/likes/{id}", r -> {
            synchronized (u) {
                if (!u.liked(r.uid(), r.var(0))) throw new ApiError(1006, "还没有喜欢该用户");
                u.likes.get(r.uid()).remove(r.var(0));
                u.count(r.var(0), "like_count", -1);
            }
            return null;
        });
        s.auth("GET api/user/blocks/{id}", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("is_block", st.blocked(r.uid(), r.var(0)) ? 1 : 0);
            return o;
        });
        // The small paid gift: one gold.
        s.auth("POST api/user/reward", r -> {
            long id = st.other(r.needLong("uid"), r.uid());
            u.gifts.spend(r.uid(), 1);
            u.count(id, "reward_count", 1);
            return null;
        });
        s.auth("POST api/user/report", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("from", r.uid());
            o.addProperty("uid", st.other(r.needLong("uid"), r.uid()));
            o.addProperty("report_reason", r.opt("report_reason"));
            o.addProperty("report_pic", r.opt("report_pic"));
            synchronized (u) {
                u.reports.add(o);
            }
            return null;
        });
        return u;
    }

    boolean liked(long uid, long id) {
        return likes.containsKey(uid) && likes.get(uid).containsKey(id);
    }

    private void count(long uid, String field, int by) {
        synchronized (store) {
            JsonObject user = store.users.get(uid);
            user.addProperty(field, user.get(field).getAsInt() + by);
        }
    }

    /** The user with is_like and is_block as the viewer sees them, and the kinds of gift they got. */
    JsonObject view(long uid, long viewer) throws ApiError {
        JsonObject o = store.view(uid, viewer);
        synchronized (this) {
            o.addProperty("is_like", liked(viewer, uid) ? 1 : 0);
        }
        o.addProperty("is_block", store.blocked(viewer, uid) ? 1 : 0);
        JsonArray got = new JsonArray();
        for (JsonObject t : gifts.trades(viewer, 0, uid)) {
            JsonObject g = t.getAsJsonObject("gift").deepCopy();
            g.add("num", t.get("num"));
            got.add(g);
        }
        o.add("gifts", got);
        return o;
    }

    /** Any other user but the system and official accounts. */
    private JsonObject next(JsonObject viewer) throws ApiError {
        List<JsonObject> others = store.others(viewer);
        if (others.isEmpty()) throw new ApiError(1006, "没有更多用户了");
        long uid = others.get(random.nextInt(others.size())).get("uid").getAsLong();
        return view(uid, viewer.get("uid").getAsLong());
    }

    synchronized List<Long> visitors(long uid) {
        return new ArrayList<>(visitors.getOrDefault(uid, new LinkedHashSet<>()));
    }
}
