package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer.ApiError;

/**
 * Part of the stand-in server. A user's album, kept in the user as "albums" (so GET user/{uid} shows it too): listing, adding
 * and deleting photos, and choosing one as the avatar.
 */
final class AlbumRoutes {

    static void register(StandInServer s) {
        final Store st = s.store;
        final AtomicInteger nextId = new AtomicInteger(1);
        // Without uid (as UserApi.getOwnAlbums asks): the signed-in user's own album.
        s.auth("GET api/user/albums", r -> albums(st.view(r.opt("uid") == null ? r.uid() : r.needLong("uid"), r.uid())));
        s.auth("POST api/user/albums", r -> {
            synchronized (st) {
                JsonObject u = st.users.get(r.uid());
                JsonObject album = new JsonObject();
                album.addProperty("id", nextId.getAndIncrement());
                album.addProperty("photo_url", r.need("photo_url"));
                album.addProperty("is_main", 0);
                albums(u).add(album);
                u.addProperty("album_count", albums(u).size());
                return album;
            }
        });
        s.auth("DELETE api/user/albums/{id}", r -> {
            synchronized (st) {
                JsonObject u = st.users.get(r.uid());
                albums(u).remove(own(u, r.var(0)));
                u.addProperty("album_count", albums(u).size());
                return null;
            }
        });
        s.auth("PATCH api/user/avatar", r -> {
            synchronized (st) {
                JsonObject u = st.users.get(r.uid());
                JsonObject main = own(u, r.needInt("id"));
                for (JsonElement a : albums(u)) {
                    a.getAsJsonObject().addProperty("is_main", a == main ? 2 : 0);
                }
                u.add("avatar", main.get("photo_url"));
                return null;
            }
        });
    }

    private static JsonArray albums(JsonObject u) {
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
