package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer.ApiError;

import static standin.StandInServer.page;

/**
 * Part of the stand-in server. Gifts, gold and points: the gift shop, gifts given, a user's account (gold, points), the
 * points history and withdrawals. Gold and points start at zero; only {@link #credit} (a test's
 * own call) adds to them.
 */
final class GiftRoutes {

    /** The shop: id, name, price in gold, type_id (1 plain, 2 VIP only). */
    private static final Object[][] SHOP = {{1, "玫瑰", 10, 1}, {2, "巧克力", 50, 1}, {3, "钻戒", 200, 2}};

    private final StandInServer server;
    private final Store store;
    /** uid → {gold, points}. */
    private final Map<Long, int[]> wallets = new HashMap<>();
    /** Newest first: {id, gift, sender, receiver, num, created} with user ids. */
    private final List<JsonObject> trades = new ArrayList<>();
    /** uid → points history, newest first. */
    private final Map<Long, List<JsonObject>> points = new HashMap<>();
    /** uid → the withdrawal waiting to be paid. */
    private final Map<Long, JsonObject> withdrawals = new HashMap<>();

    private GiftRoutes(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    static GiftRoutes register(StandInServer s) {
        GiftRoutes g = new GiftRoutes(s);
        s.auth("GET api/shop/gifts", r -> g.shop());
        s.auth("POST api/shop/gift_give", r -> g.give(r.uid(), r.needInt("num"), r.needInt("gift_id"),
                r.needLong("receiver_id")));
        s.auth("GET api/user/gifts", r -> page(g.trades(r.uid(), r.needInt("state"), r.needLong("uid")),
                r.needInt("page"), r.needInt("limit")));
        s.auth("GET api/user/account", r -> g.account(r.uid()));
        s.auth("GET api/order/point_list", r -> g.points(r.uid(), r.needInt("page"), r.needInt("limit")));
        s.auth("GET api/order/withdraw_cash", r -> g.pending(r.uid()));
        s.auth("POST api/order/withdraw_cash", r -> g.withdraw(r.uid(), r.json));
        // The shop's pictures (gift_pic) on the media host: a plain square each.
        for (Object[] row : SHOP) s.media.files.put("gift" + row[0] + ".png", picture(0xE05A7A * (int) row[0]));
        return g;
    }

    private static byte[] picture(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) image.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JsonObject gift(int id) throws ApiError {
        for (Object[] row : SHOP) {
            if ((int) row[0] != id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("gift_name", (String) row[1]);
            o.addProperty("gift_pic", server.url() + "media/gift" + id + ".png");
            o.addProperty("gold", (int) row[2]);
            o.addProperty("type_id", (int) row[3]);
            o.addProperty("type_name", (int) row[3] == 2 ? "会员" : "普通");
            return o;
        }
        throw new ApiError(1001, "礼物不存在");
    }

    private JsonArray shop() throws ApiError {
        JsonArray a = new JsonArray();
        for (Object[] row : SHOP) a.add(gift((int) row[0]));
        return a;
    }

    synchronized JsonObject account(long uid) {
        int[] w = wallet(uid);
        JsonObject a = new JsonObject();
        a.addProperty("gold", w[0]);
        a.addProperty("point", w[1]);
        return a;
    }

    private int[] wallet(long uid) {
        return wallets.computeIfAbsent(uid, k -> new int[2]);
    }

    /** Adds gold and points; the points go into the history dated created (epoch s). */
    synchronized void credit(long uid, int gold, int point, long created) {
        wallet(uid)[0] += gold;
        if (point == 0) return;
        wallet(uid)[1] += point;
        JsonObject e = new JsonObject();
        e.addProperty("created", created);
        e.addProperty("description", "积分奖励");
        e.addProperty("img_url", "");
        e.addProperty("total_point", point);
        List<JsonObject> list = history(uid);
        int i = 0;
        while (i < list.size() && list.get(i).get("created").getAsLong() > created) i++;
        list.add(i, e);
    }

    /** Takes gold from uid's wallet. */
    synchronized void spend(long uid, int gold) throws ApiError {
        if (wallet(uid)[0] < gold) throw new ApiError(6001, "金币不足，请先充值");
        wallet(uid)[0] -= gold;
    }

    private synchronized JsonObject give(long uid, int num, int giftId, long receiver) throws ApiError {
        if (num < 1) throw new ApiError(1001, "参数错误: num");
        JsonObject gift = gift(giftId);
        store.view(receiver, uid);
        spend(uid, gift.get("gold").getAsInt() * num);
        JsonObject t = new JsonObject();
        t.addProperty("id", trades.size() + 1);
        t.add("gift", gift);
        t.addProperty("sender", uid);
        t.addProperty("receiver", receiver);
        t.addProperty("num", num);
        t.addProperty("created", System.currentTimeMillis() / 1000);
        trades.add(0, t);
        return withUsers(t, uid);
    }

    private JsonObject withUsers(JsonObject t, long viewer) throws ApiError {
        JsonObject o = t.deepCopy();
        for (String k : new String[]{"sender", "receiver"}) o.add(k, store.view(t.get(k).getAsLong(), viewer));
        return o;
    }

    /** All of them, newest first. state 0: the kinds of gift uid got, one entry each with the count; 1 got; 2 given. */
    synchronized List<JsonObject> trades(long viewer, int state, long uid) throws ApiError {
        String side = state == 2 ? "sender" : "receiver";
        Map<Integer, JsonObject> kinds = new HashMap<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : trades) {
            if (t.get(side).getAsLong() != uid) continue;
            int id = t.getAsJsonObject("gift").get("id").getAsInt();
            JsonObject kind = state == 0 ? kinds.get(id) : null;
            if (kind != null) {
                kind.addProperty("num", kind.get("num").getAsInt() + t.get("num").getAsInt());
                continue;
            }
            JsonObject o = withUsers(t, viewer);
            out.add(o);
            kinds.put(id, o);
        }
        return out;
    }

    private List<JsonObject> history(long uid) {
        return points.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private synchronized List<JsonObject> points(long uid, int page, int limit) {
        return page(history(uid), page, limit);
    }

    private synchronized Object pending(long uid) throws ApiError {
        if (withdrawals.containsKey(uid)) throw new ApiError(6003, "您有一笔提现正在审核中");
        return null;
    }

    /** JSON {point, opt_form, account_no, account_name}: holds the points until paid out. */
    private synchronized JsonObject withdraw(long uid, JsonObject body) throws ApiError {
        pending(uid);
        if (body == null) throw new ApiError(1001, "缺少参数");
        for (String k : new String[]{"point", "account_no", "account_name"}) {
            if (!body.has(k) || body.get(k).getAsString().isEmpty()) throw new ApiError(1001, "缺少参数: " + k);
        }
        int point = body.get("point").getAsInt();
        if (point <= 0 || point > wallet(uid)[1]) throw new ApiError(6002, "积分不足");
        wallet(uid)[1] -= point;
        withdrawals.put(uid, body.deepCopy());
        return null;
    }

    synchronized JsonObject withdrawal(long uid) {
        JsonObject w = withdrawals.get(uid);
        return w == null ? null : w.deepCopy();
    }
}
