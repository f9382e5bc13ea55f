package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer.ApiError;

/**
 * Own profile and album: PATCH user/{uid}, the album list (kept in the user as "albums", so
 * GET user/{uid} shows it too), adding and deleting photos, and choosing one as the avatar.
 */
final class ProfileRoutes {

    /** Fields the app may change with PATCH user/{uid}. */
    private static final List<String> EDITABLE = Arrays.asList("nickname", "birthday", "height", "weight",
            "address", "education", "income", "job", "spoken", "skill", "learn", "avatar", "video");
    private static final AtomicInteger nextAlbumId = new AtomicInteger(1);

    static void register(StandInServer s) {
        Store store = s.store;
        s.auth("PATCH api/user/{uid}", r -> {
            if (r.var(0) != r.uid()) throw new ApiError(1008, "不能修改他人的资料");
            if (r.json == null) throw new ApiError(1001, "缺少参数");
            for (String key : r.json.keySet()) {
                if (!EDITABLE.contains(key)) throw new ApiError(1001, "参数错误: " + key);
            }
            store.update(r.uid(), u -> {
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    if (e.getKey().equals("avatar")) {
                        setAvatar(u, e.getValue().getAsString());
                    } else if (e.getKey().equals("video")) {
                        // A new video waits for review: it is last_video until then.
                        u.add("last_video", e.getValue());
                        u.addProperty("video_state", 1);
                    } else {
                        u.add(e.getKey(), e.getValue());
                    }
                }
            });
            return store.view(r.uid(), r.uid());
        });
        s.auth("GET api/user/albums", r -> albums(store.view(Long.parseLong(r.need("uid")), r.uid())));
        s.auth("POST api/user/albums", r -> {
            JsonObject album = new JsonObject();
            album.addProperty("id", nextAlbumId.getAndIncrement());
            album.addProperty("photo_url", r.need("photo_url"));
            album.addProperty("is_main", 0);
            store.update(r.uid(), u -> {
                albums(u).add(album);
                u.addProperty("album_count", albums(u).size());
            });
            return album;
        });
        s.auth("DELETE api/user/albums/{id}", r -> store.update(r.uid(), u -> {
            albums(u).remove(own(u, r.var(0)));
            u.addProperty("album_count", albums(u).size());
        }).get("album_count"));
        s.auth("PATCH api/user/avatar", r -> store.update(r.uid(), u -> {
            JsonObject main = own(u, r.needInt("id"));
            for (JsonElement a : albums(u)) {
                a.getAsJsonObject().addProperty("is_main", a == main ? 2 : 0);
            }
            setAvatar(u, main.get("photo_url").getAsString());
        }).get("avatar"));
    }

    private static void setAvatar(JsonObject u, String url) {
        u.addProperty("avatar", url);
        u.addProperty("last_avatar", url);
        u.addProperty("avatar_state", 0);
    }

    private static JsonArray albums(JsonObject u) {
        if (!u.has("albums")) u.add("albums", new JsonArray());
        return u.getAsJsonArray("albums");
    }

    /** The user's own album entry with this id. */
    private static JsonObject own(JsonObject u, long id) throws ApiError {
        for (JsonElement a : albums(u)) {
            if (a.getAsJsonObject().get("id").getAsLong() == id) return a.getAsJsonObject();
        }
        throw new ApiError(1006, "照片不存在");
    }
}
