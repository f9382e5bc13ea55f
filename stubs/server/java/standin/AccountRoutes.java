/*
 * Registers the account routes on the server: password reset by phone and captcha, password change
 * (answered with st.issueToken's result), phone binding, a captcha check against the bound phone,
 * profile patching that skips FIXED fields and files a posted video as last_video with video_state
 * 1, feedback collection, and a per-user block list that is listed newest first and paged. State
 * lives in the shared Store, which the handlers lock around their updates.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import standin.StandInServer.ApiError;

import static standin.StandInServer.page;

/**
 * Part of the stand-in server. Account endpoints: password reset and change, phone bind and verify, profile fields, feedback,
 * and the block list.
 */
final class AccountRoutes {

    /** Fields PATCH user/{uid} may not change. */
    private static final List<String> FIXED = Arrays.asList("uid", "token", "hx_sign", "username", "is_vip",
            "created", "avatar_state", "like_count", "reward_count", "album_count");

    static void register(StandInServer s) {
        final Store st = s.store;
        s.open("PATCH api/user/password_retrieve", r -> {
            synchronized (st) {
                Long uid = st.bindings.get("phone:" + r.need("phone"));
                if (uid == null) throw new ApiError(1006, "该手机号未注册");
                st.useCaptcha(r.need("phone"), 1, r.need("captcha"));
                st.passwords.put(uid, r.need("new_password"));
                return null;
            }
        });
        s.auth("PATCH api/user/password_update", r -> {
            synchronized (st) {
                if (!r.need("old_password").equals(st.passwords.get(r.uid()))) throw new ApiError(1005, "原密码错误");
                st.passwords.put(r.uid(), r.need("new_password"));
                return st.issueToken(st.users.get(r.uid()));
            }
        });
        s.auth("PATCH api/user/phone_bind", r -> {
            synchronized (st) {
                String phone = r.need("phone");
                if (st.bindings.containsKey("phone:" + phone)) throw new ApiError(1003, "该手机号已注册");
                st.useCaptcha(phone, 2, r.need("captcha"));
                JsonObject u = st.users.get(r.uid());
                if (u.has("username")) st.bindings.remove("phone:" + u.get("username").getAsString());
                u.addProperty("username", phone);
                st.bindings.put("phone:" + phone, r.uid());
                return null;
            }
        });
        s.auth("POST api/common/captcha_verify", r -> {
            synchronized (st) {
                if (!r.need("phone").equals(r.user.has("username") ? r.user.get("username").getAsString() : null)) {
                    throw new ApiError(1001, "不是当前绑定的手机号");
                }
                st.useCaptcha(r.need("phone"), 3, r.need("captcha"));
                return null;
            }
        });
        s.auth("PATCH api/user/{uid}", r -> {
            if (r.var(0) != r.uid()) throw new ApiError(1007, "不能修改他人资料");
            if (r.json == null) throw new ApiError(1001, "缺少参数");
            synchronized (st) {
                JsonObject u = st.users.get(r.uid());
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    if (e.getKey().equals("video")) {
                        // A new video waits for review as last_video, as the app expects.
                        u.add("last_video", e.getValue());
                        u.addProperty("video_state", 1);
                    } else if (!FIXED.contains(e.getKey())) {
                        u.add(e.getKey(), e.getValue());
                    }
                }
                return st.view(r.uid(), r.uid());
            }
        });
        s.auth("POST api/common/feedback", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", r.uid());
            f.addProperty("reason", r.opt("reason"));
            f.addProperty("image", r.opt("image"));
            synchronized (st) {
                st.feedbacks.add(f);
            }
            return null;
        });
        s.auth("POST api/user/blocks", r -> {
            long id = st.other(r.needLong("block_id"), r.uid());
            synchronized (st) {
                st.blocks.computeIfAbsent(r.uid(), k -> new LinkedHashSet<>()).add(id);
                return block(st.users.get(id));
            }
        });
        s.auth("GET api/user/blocks", r -> {
            List<JsonObject> out = new ArrayList<>();
            synchronized (st) {
                // Latest first.
                for (long id : st.blocks.getOrDefault(r.uid(), new LinkedHashSet<>())) out.add(0, block(st.users.get(id)));
            }
            return page(out, r.needInt("page"), r.needInt("limit"));
        });
        s.auth("DELETE api/user/blocks/{id}", r -> {
            synchronized (st) {
                if (!st.blocks.getOrDefault(r.uid(), new LinkedHashSet<>()).remove(r.var(0))) {
                    throw new ApiError(1006, "该用户不在黑名单中");
                }
                return null;
            }
        });
    }

    /** A blocked user as the list shows it. */
    private static JsonObject block(JsonObject u) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"uid", "nickname", "avatar", "gender"}) b.add(k, u.get(k));
        return b;
    }
}
