package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.ApiError;

import static standin.StandInServer.page;

/**
 * Part of the stand-in server. The home and discover tabs: the home grid (user/home), its banners
 * (activity/activity_list) and marquee lines (common/radio), the swipe cards (user/tantan) and the
 * nearby list (user/nearby, distances from the positions users uploaded as last_lat/last_lng).
 * Banners and marquee lines are only what {@link #addAdvert} and {@link #addRadio} put in.
 */
final class HomeRoutes {

    private final List<JsonObject> adverts = new ArrayList<>();
    private final List<JsonObject> radios = new ArrayList<>();

    static HomeRoutes register(StandInServer s) {
        final Store st = s.store;
        HomeRoutes h = new HomeRoutes();
        s.auth("GET api/activity/activity_list", r -> h.copy(h.adverts));
        s.auth("GET api/common/radio", r -> h.copy(h.radios));
        // The search's rule with only gender (0 all, 1 men, 2 women), order (0 newest first, 1 nearest
        // first) and video_auth (1: with a video).
        s.auth("GET api/user/home", r -> {
            JsonObject q = new JsonObject();
            q.addProperty("gender", r.needInt("gender"));
            q.addProperty("order", r.opt("order"));
            q.addProperty("video_auth", r.opt("video_auth"));
            return page(SearchRoutes.search(st, r.user, q), r.needInt("page"), r.needInt("limit"));
        });
        // Cards of the other gender, newest first.
        s.auth("GET api/user/tantan", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : st.others(r.user)) {
                if (u.get("gender").getAsInt() != r.user.get("gender").getAsInt()) list.add(u);
            }
            return page(list, 1, 20);
        });
        s.auth("GET api/user/nearby", r -> {
            if (!r.user.has("last_lat")) throw new ApiError(1001, "请先开启定位");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : st.others(r.user)) {
                if (u.has("last_lat")) list.add(u);
            }
            Store.byDistance(list);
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
}
