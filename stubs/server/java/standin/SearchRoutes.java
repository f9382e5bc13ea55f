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
import standin.StandInServer.Req;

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
                for (Map.Entry<Long, Set<Long>> e : u.likes.entrySet()) {
                    if (type == 0 && e.getValue().contains(me)) ids.add(e.getKey());
                }
                if (type != 0 && u.likes.containsKey(me)) ids.addAll(u.likes.get(me));
                for (long other : ids) {
                    // Liked back: mutual, no longer "likes me".
                    if (type == 0 && u.liked(me, other) || type == 2 && !u.liked(other, me)) continue;
                    JsonObject o = st.view(other, me);
                    // When the like the row is about was made: theirs on "likes me", mine otherwise.
                    o.addProperty("created", u.likedAt.get(type == 0 ? other + ">" + me : me + ">" + other));
                    out.add(0, o);
                }
            }
            out.sort(Comparator.comparing((JsonObject o) -> -o.get("created").getAsLong()));
            for (JsonObject o : out) o.addProperty("created", o.get("created").getAsLong() / 1000);
            return page(r, out);
        });
        s.auth("GET api/user/visitors", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (long id : u.visitors(r.uid())) out.add(0, st.view(id, r.uid()));
            return page(r, out);
        });
        s.auth("POST api/user/search", r -> page(r, search(st, r)));
    }

    /** Others of the asked gender (1 male, 2 female, 0 any) matching every filter sent. */
    private static List<JsonObject> search(Store st, Req r) throws ApiError {
        JsonObject q = r.json == null ? new JsonObject() : r.json;
        int gender = q.has("gender") ? q.get("gender").getAsInt() : 0;
        List<JsonObject> out = new ArrayList<>();
        synchronized (st) {
            JsonObject me = st.users.get(r.uid());
            for (long id : st.users.keySet()) {
                if (id == r.uid() || id == Store.SYSTEM_UID || id == Store.OFFICIAL_UID) continue;
                JsonObject o = st.view(id, r.uid());
                if (gender != 0 && o.get("gender").getAsInt() != (gender == 1 ? 1 : 0)) continue;
                if (num(q, "video_auth") == 1 && text(o, "video").isEmpty()) continue;
                if (!text(o, "address").replace(".", "").startsWith(text(q, "city").replace(".", ""))) continue;
                if (!text(q, "education").isEmpty() && !text(q, "education").equals(text(o, "education"))) continue;
                if (!text(q, "income").isEmpty() && !text(q, "income").equals(text(o, "income"))) continue;
                long born = o.has("birthday") ? o.get("birthday").getAsLong() : 0;
                long age = (System.currentTimeMillis() / 1000 - born) / 31557600;
                if (!within(text(q, "age"), born == 0 ? -1 : age) || !within(text(q, "height"), num(o, "height"))) continue;
                o.addProperty("distance", distance(me, o));
                out.add(o);
            }
        }
        // 0 newest first, 1 nearest first (users with no position last).
        out.sort(num(q, "order") == 1
                ? Comparator.comparing((JsonObject o) -> o.get("distance").getAsDouble() < 0 ? Double.MAX_VALUE : o.get("distance").getAsDouble())
                : Comparator.comparing((JsonObject o) -> o.get("created").getAsLong()).reversed());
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

    /** Kilometres between two users' last positions, -1 if either has none. */
    static double distance(JsonObject a, JsonObject b) {
        if (!a.has("last_lat") || !b.has("last_lat")) return -1;
        double la1 = Math.toRadians(a.get("last_lat").getAsDouble()), la2 = Math.toRadians(b.get("last_lat").getAsDouble());
        double dLng = Math.toRadians(b.get("last_lng").getAsDouble() - a.get("last_lng").getAsDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (long) e.getAsDouble();
    }

    private static List<JsonObject> page(Req r, List<JsonObject> all) throws ApiError {
        int page = Math.max(1, r.needInt("page")), limit = Math.max(1, r.needInt("limit"));
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }
}
