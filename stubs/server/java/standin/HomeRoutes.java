package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer.ApiError;

/**
 * Part of the stand-in server. The home and discover tabs: the home grid (user/home), its banners
 * (activity/activity_list) and marquee lines (common/radio), the swipe cards (user/tantan) and the
 * nearby list (user/nearby, distances from the positions users uploaded as last_lat/last_lng).
 * Banners and marquee lines are only what {@link #addAdvert} and {@link #addRadio} put in.
 */
final class HomeRoutes {

    private final Store store;
    private final List<JsonObject> adverts = new ArrayList<>();
    private final List<JsonObject> radios = new ArrayList<>();

    private HomeRoutes(Store store) {
        this.store = store;
    }

    static HomeRoutes register(StandInServer s) {
        HomeRoutes h = new HomeRoutes(s.store);
        s.auth("GET api/activity/activity_list", r -> h.copy(h.adverts));
        s.auth("GET api/common/radio", r -> h.copy(h.radios));
        // gender: 0 all, 1 men, 2 women; order: 0 newest first, 1 nearest first; video_auth 1: with a video.
        s.auth("GET api/user/home", r -> {
            int gender = r.needInt("gender");
            boolean video = "1".equals(r.opt("video_auth"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : h.others(r.user)) {
                boolean withVideo = u.has("video") && !u.get("video").getAsString().isEmpty();
                if ((gender == 0 || u.get("gender").getAsInt() == 2 - gender) && (!video || withVideo)) list.add(u);
            }
            if ("1".equals(r.opt("order"))) h.byDistance(list);
            return page(list, r.needInt("page"), r.needInt("limit"));
        });
        // Cards of the other gender, newest first.
        s.auth("GET api/user/tantan", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : h.others(r.user)) {
                if (u.get("gender").getAsInt() != r.user.get("gender").getAsInt()) list.add(u);
            }
            return page(list, 1, 20);
        });
        s.auth("GET api/user/nearby", r -> {
            if (!r.user.has("last_lat")) throw new ApiError(1001, "请先开启定位");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : h.others(r.user)) {
                if (u.has("last_lat")) list.add(u);
            }
            h.byDistance(list);
            return page(list, r.needInt("page"), r.needInt("limit"));
        });
        return h;
    }

    private synchronized List<JsonObject> copy(List<JsonObject> list) {
        return new ArrayList<>(list);
    }

    synchronized void addAdvert(String name, String picUrl, String linkUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("pic_url", picUrl);
        o.addProperty("link_url", linkUrl);
        adverts.add(o);
    }

    synchronized void addRadio(String content) {
        JsonObject o = new JsonObject();
        o.addProperty("content", content);
        radios.add(o);
    }

    /**
     * Everyone but the viewer and the system and official accounts, as the viewer sees them
     * (with "distance" in km where both have a position), newest first.
     */
    private List<JsonObject> others(JsonObject viewer) throws ApiError {
        long me = viewer.get("uid").getAsLong();
        List<JsonObject> list = new ArrayList<>();
        List<Long> ids;
        synchronized (store) {
            ids = new ArrayList<>(store.users.keySet());
        }
        for (long id : ids) {
            if (id == me || id == Store.SYSTEM_UID || id == Store.OFFICIAL_UID) continue;
            JsonObject u = store.view(id, me);
            double km = SearchRoutes.distance(viewer, u);
            if (km >= 0) {
                u.addProperty("distance", km);
            }
            list.add(u);
        }
        list.sort(Comparator.comparingLong((JsonObject u) -> -u.get("created").getAsLong())
                .thenComparingLong(u -> -u.get("uid").getAsLong()));
        return list;
    }

    /** Nearest first; users without a distance last. */
    private void byDistance(List<JsonObject> list) {
        list.sort(Comparator.comparingDouble(u -> u.has("distance") ? u.get("distance").getAsDouble()
                : Double.MAX_VALUE));
    }

    private static List<JsonObject> page(List<JsonObject> list, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size())));
    }
}
