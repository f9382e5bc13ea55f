package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.ApiError;

import static standin.StandInServer.page;

/**
 * Part of the stand-in server. User lists: likes (0 who likes me and is not liked back, 1 whom I like, 2 mutual), visitors
 * (latest first) and the search with its filters. Paged by page (from 1) and limit.
 */
final class SearchRoutes {

    static void register(final StandInServer s, final UserRoutes u) {
        final Store st = s.store;
        s.auth("GET api/user/likes", r -> {
            int type = r.needInt("type");
            if (type < 0 || type > 2) throw new ApiError(1001, "参数错误: type");
            long me = r.uid();
            Set<Long> ids = new LinkedHashSet<>();
            List<JsonObject> out = new ArrayList<>();
            synchronized (u) {
                for (Map.Entry<Long, Map<Long, Long>> e : u.likes.entrySet()) {
                    if (type == 0 && e.getValue().containsKey(me)) ids.add(e.getKey());
                }
                if (type != 0 && u.likes.containsKey(me)) ids.addAll(u.likes.get(me).keySet());
                for (long other : ids) {
                    // Liked back: mutual, no longer "likes me".
                    if (type == 0 && u.liked(me, other) || type == 2 && !u.liked(other, me)) continue;
                    JsonObject o = st.view(other, me);
                    // When the like the row is about was made: theirs on "likes me", mine otherwise.
                    o.addProperty("created", type == 0 ? u.likes.get(other).get(me) : u.likes.get(me).get(other));
                    // At the front: likes made in the same millisecond stay latest first through the sort.
                    out.add(0, o);
                }
            }
            out.sort(Comparator.comparing((JsonObject o) -> -o.get("created").getAsLong()));
            for (JsonObject o : out) o.addProperty("created", o.get("created").getAsLong() / 1000);
            return page(out, r.needInt("page"), r.needInt("limit"));
        });
        s.auth("GET api/user/visitors", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long id : u.visitors(r.uid())) out.add(0, st.view(id, r.uid()));
            return page(out, r.needInt("page"), r.needInt("limit"));
        });
        s.auth("POST api/user/search", r -> page(search(st, r.user, r.json == null ? new JsonObject() : r.json),
                r.needInt("page"), r.needInt("limit")));
    }

    /**
     * Others of the asked gender (1 male, 2 female, 0 any; a user's gender is 1 male, 0 female)
     * matching every filter sent; order 0 newest first, 1 nearest first (users with no position last).
     */
    static List<JsonObject> search(Store st, JsonObject viewer, JsonObject q) throws ApiError {
        long gender = num(q, "gender");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.others(viewer)) {
            if (gender != 0 && o.get("gender").getAsInt() != 2 - gender) continue;
            if (num(q, "video_auth") == 1 && text(o, "video").isEmpty()) continue;
            if (!text(o, "address").replace(".", "").startsWith(text(q, "city").replace(".", ""))) continue;
            if (!text(q, "education").isEmpty() && !text(q, "education").equals(text(o, "education"))) continue;
            if (!text(q, "income").isEmpty() && !text(q, "income").equals(text(o, "income"))) continue;
            long born = o.has("birthday") ? o.get("birthday").getAsLong() : 0;
            long age = (System.currentTimeMillis() / 1000 - born) / 31557600;
            if (!within(text(q, "age"), born == 0 ? -1 : age) || !within(text(q, "height"), num(o, "height"))) continue;
            out.add(o);
        }
        if (num(q, "order") == 1) Store.byDistance(out);
        return out;
    }

    /** Whether value lies in the range "min-max" (an empty range admits anything). */
    private static boolean within(String range, long value) {
        if (range.isEmpty()) return true;
        String[] p = range.split("-");
        try {
            return value >= Long.parseLong(p[0].trim()) && (p.length < 2 || p[1].trim().isEmpty() || value <= Long.parseLong(p[1].trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (long) e.getAsDouble();
    }
}
