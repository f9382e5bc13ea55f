package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's web pages (its user, main and share hosts are all {@code <url>web/}) and
 * for the user-share page {@code <url>api/user/share}: plain HTML carrying the links the app's web
 * screen acts on. The pay page takes no payment; its order stays unpaid. The points page shows the
 * points of the user whose token it is loaded with.
 */
final class Web {

    private final Store store;
    private final GiftRoutes gifts;

    private Web(Store store, GiftRoutes gifts) {
        this.store = store;
        this.gifts = gifts;
    }

    static void register(HttpServer server, Store store, GiftRoutes gifts) {
        Web w = new Web(store, gifts);
        server.createContext("/web/", w::serve);
        server.createContext("/api/user/share", w::serve);
    }

    private void serve(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().replaceFirst("^/(web/(m/)?|api/)", "");
        String title, body;
        switch (page) {
            case "account.html":
                title = "账户";
                body = "<p>订单状态：未支付</p><a href=\"http://iapppay.newpay.com/?transid="
                        + Long.toHexString(System.nanoTime()) + "\">充值</a> <a href=\"/web/m/vip_intro.html\">会员特权</a>";
                break;
            case "vip_intro.html":
                title = "会员特权";
                body = "<p>会员可查看阅后即焚、按距离搜索</p><a href=\"account.html\">开通会员</a>";
                break;
            case "point.html":
                JsonObject owner = signedIn(ex);
                if (owner == null) return;
                title = "我的积分";
                body = "<p>积分：" + gifts.account(owner.get("uid").getAsLong()).get("point").getAsInt() + "</p><a href=\"https://records\">积分记录</a> <a href=\"https://rules\">积分规则</a>"
                        + " <a href=\"https://withdraw\">提现</a>";
                break;
            case "point_rules.html":
                title = "积分规则";
                body = "<p>收到礼物得积分，10积分兑1元；满300积分可提现，会员满100积分</p>";
                break;
            case "about.html":
                title = "关于";
                body = "<p>Monking " + param(ex, "version") + "</p>";
                break;
            case "help_user.html":
                title = "帮助";
                body = "<p>遇到问题请告诉我们</p><a href=\"app://feedback\">意见反馈</a>";
                break;
            case "user_agreement.html":
                title = "用户协议";
                body = "<p>请文明交友，不得发布违法内容</p>";
                break;
            case "share/index.html":
                title = "邀请";
                body = "<p>邀请码 " + param(ex, "agid") + "</p>";
                break;
            case "user/share":
                JsonObject user = signedIn(ex);
                if (user == null) return;
                title = "分享";
                body = "<p>" + user.get("nickname").getAsString().replace("<", "&lt;")
                        + " 邀请好友</p><a href=\"https://action\">分享</a>";
                break;
            default:
                send(ex, 404, "404", "<p>not found</p>");
                return;
        }
        send(ex, 200, title, body);
    }

    /** The user whose token the page was loaded with; null, after answering 401, if none. */
    private JsonObject signedIn(HttpExchange ex) throws IOException {
        JsonObject user = store.byToken(ex.getRequestHeaders().getFirst("token"));
        if (user == null) send(ex, 401, "登录已过期", "<p>请重新登录</p>");
        return user;
    }

    /** A query parameter, escaped for HTML; "" when absent. */
    private static String param(HttpExchange ex, String name) throws IOException {
        Map<String, String> params = new HashMap<>();
        StandInServer.parseForm(ex.getRequestURI().getRawQuery(), params);
        return params.getOrDefault(name, "").replace("<", "&lt;");
    }

    private static void send(HttpExchange ex, int status, String title, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        StandInServer.respond(ex, status, "text/html; charset=utf-8", bytes);
    }
}
