package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own backend (the REST API under {@code <url>api/}) and for the Hyphenate
 * IM cloud (a small relay under {@code <url>im/}), which are not reachable from here. Plain JDK
 * HTTP server + Gson, everything kept in memory ({@link Store}, {@link Im}).
 * Every answer is {@code {"code":int,"msg":String,"data":...}}; code 0 = ok, 1004 = bad token.
 * Endpoints are entries of a "METHOD path" → handler map (see {@link #routes()}).
 */
public final class StandInServer {

    /** Raised by handlers; becomes the answer's code and msg. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request as a handler sees it. */
    static final class Req {
        /** Query and form fields. */
        final Map<String, String> params;
        /** JSON body, or null. */
        final JsonObject json;
        /** Values of the {..} path segments, in order. */
        final List<String> vars;
        /** The user the token belongs to (auth routes only). */
        JsonObject user;

        Req(Map<String, String> params, JsonObject json, List<String> vars) {
            this.params = params;
            this.json = json;
            this.vars = vars;
        }

        /** Optional field, null when absent. */
        String opt(String name) {
            return params.get(name);
        }

        /** Required field. */
        String need(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new ApiError(1001, "缺少参数: " + name);
            return v;
        }

        int needInt(String name) throws ApiError {
            try {
                return Integer.parseInt(need(name));
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "参数错误: " + name);
            }
        }

        long needLong(String name) throws ApiError {
            try {
                return Long.parseLong(need(name));
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "参数错误: " + name);
            }
        }

        long var(int i) throws ApiError {
            try {
                return Long.parseLong(vars.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "参数错误: " + vars.get(i));
            }
        }

        long uid() {
            return user.get("uid").getAsLong();
        }
    }

    /** An endpoint: returns the answer's data (anything Gson can write) or throws ApiError. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String[] segments;
        final boolean auth;
        final Handler handler;

        Route(String path, boolean auth, Handler handler) {
            this.segments = path.split("/");
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    final Store store = new Store();
    final Im im = new Im(store);
    final Media media = new Media();
    private UserRoutes users;
    private GiftRoutes gifts;
    private HomeRoutes home;
    private MainRoutes main;
    private HttpServer server;
    private ExecutorService executor;

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.routes();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.createContext("/upload", s.media::upload);
        s.server.createContext("/media/", s.media::serve);
        Web.register(s.server, s.store, s.gifts);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server listening on " + s.url() + " (API base " + s.url() + "api/)");
        demoUser(s, "13800000000", "123456");
    }

    /** Creates a user to sign in with (the password stored as the app hashes it) and prints it. */
    private static void demoUser(StandInServer s, String phone, String password) {
        String once = md5(password.getBytes(StandardCharsets.UTF_8));
        String twice = md5(once.getBytes(StandardCharsets.UTF_8));
        s.createUser(phone, twice.substring(6, 26), "Demo", 1);
        System.out.println("demo user: phone " + phone + ", password " + password);
    }

    /** The endpoint table. Add new endpoints here. */
    private void routes() {
        open("GET api/common/dictionary", r -> readJson("src/main/assets/dictionary.json"));
        open("POST api/common/captcha", r -> {
            String code = store.sendCaptcha(r.need("phone"), r.needInt("type"));
            System.out.println("captcha for " + r.opt("phone") + " type " + r.opt("type") + ": " + code);
            return null;
        });
        open("POST api/user/register", r -> store.register(r.need("phone"), r.need("captcha"),
                r.need("password"), r.need("nickname"), r.needInt("gender")));
        open("POST api/user/login", r -> store.login(r));
        auth("GET api/common/qiniu_token", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("qiniu_token", media.token(r.uid(), r.needInt("state")));
            return o;
        });
        AccountRoutes.register(this);

        gifts = GiftRoutes.register(this);
        AlbumRoutes.register(this);
        TruthRoutes.register(this);
        home = HomeRoutes.register(this);
        main = MainRoutes.register(this);

        open("POST im/login", r -> im.login(r.need("user"), r.need("password")));
        open("POST im/logout", r -> {
            im.logout(r.need("user"), r.need("session"));
            return null;
        });
        open("POST im/send", r -> im.send(r.need("from"), r.need("session"), r.need("to"), r.need("text")));
        open("GET im/poll", r -> im.poll(r.need("user"), r.need("session"), r.needLong("wait")));
        // A message from any user, no session: for tests and for whoever tries the app.
        open("POST im/send_as", r -> {
            for (String k : new String[]{"from", "to"}) {
                if (store.user(r.needLong(k)) == null) throw new ApiError(204, "用户不存在");
            }
            return im.deliver(r.need("from"), r.need("to"), r.need("text"));
        });
        users = UserRoutes.register(this, gifts);
        SearchRoutes.register(this, users);
    }

    /** An endpoint anyone may call. */
    void open(String key, Handler h) {
        add(key, false, h);
    }

    /** An endpoint that needs the token header of a signed-in user (r.user). */
    void auth(String key, Handler h) {
        add(key, true, h);
    }

    private void add(String key, boolean auth, Handler h) {
        routes.put(key, new Route(key.split(" ", 2)[1], auth, h));
    }

    /** Exact "METHOD path" first, then patterns with {..} segments. */
    private Route find(String method, String path, List<String> vars) {
        Route exact = routes.get(method + " " + path);
        if (exact != null) return exact;
        String[] parts = path.split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] seg = e.getValue().segments;
            if (!e.getKey().startsWith(method + " ") || seg.length != parts.length) continue;
            vars.clear();
            boolean match = true;
            for (int i = 0; i < seg.length && match; i++) {
                if (seg[i].startsWith("{")) vars.add(parts[i]);
                else match = seg[i].equals(parts[i]);
            }
            if (match) return e.getValue();
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int status = 200;
        JsonObject out;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = null;
            if (type != null && type.contains("json")) {
                if (!body.trim().isEmpty()) json = new JsonParser().parse(body).getAsJsonObject();
            } else {
                parseForm(body, params);
            }
            List<String> vars = new ArrayList<>();
            Route route = find(method, path, vars);
            if (route == null) {
                status = 404;
                out = answer(404, "no such endpoint: " + method + " " + path, null);
            } else {
                Req r = new Req(params, json, vars);
                if (route.auth) {
                    r.user = store.byToken(ex.getRequestHeaders().getFirst("token"));
                    if (r.user == null) throw new ApiError(1004, "登录已过期，请重新登录");
                }
                out = answer(0, "ok", route.handler.handle(r));
            }
        } catch (ApiError e) {
            out = answer(e.code, e.getMessage(), null);
        } catch (Exception e) {
            status = 500;
            out = answer(500, String.valueOf(e), null);
        }
        if (!path.equals("im/poll") || out.get("code").getAsInt() != 0 || out.getAsJsonArray("data").size() > 0) {
            System.out.println(method + " /" + path + " -> " + out.get("code") + " " + out.get("msg"));
        }
        respond(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    // ---------------------------------------------------------------- helpers for the route classes

    /** A JSON file, its path from the working directory (the project root). */
    static JsonElement readJson(String path) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    /** Writes a whole answer: status, Content-Type and body. */
    static void respond(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Page page (from 1) of limit entries, as a new list. */
    static <T> List<T> page(List<T> all, int page, int limit) {
        long size = Math.max(0, limit);
        int from = (int) Math.min(all.size(), (Math.max(1, page) - 1L) * size);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
    }

    /** Lower-case hex MD5 of data. */
    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the fields of a query string or form body (URL-encoded) to into. */
    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    // ---------------------------------------------------------------- test API

    private int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/"; the app's API base is url() + "api/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        im.close();
        server.stop(0);
        executor.shutdownNow();
    }

    /** Creates a user directly (password = the hash the app would send); returns it with uid, token, hx_sign. */
    public JsonObject createUser(String phone, String password, String nickname, int gender) {
        return store.createUser(phone, password, nickname, gender);
    }

    /** The stored user (full, with token and hx_sign), or null. */
    public JsonObject user(long uid) {
        return store.user(uid);
    }

    /** The file uploaded under key (as the app names it), or null. */
    public byte[] uploaded(String key) {
        return media.files.get(key);
    }

    /** The last captcha "sent" to phone for type (0 register .. 4 login), or null. */
    public String lastCaptcha(String phone, int type) {
        return store.lastCaptcha(phone, type);
    }

    /** Feedback received so far ({uid, reason, image}), oldest first. */
    public List<JsonObject> feedbacks() {
        synchronized (store) {
            return new ArrayList<>(store.feedbacks);
        }
    }

    /** Sends an IM text from one uid to another, as the sender's device would; returns the message. */
    public JsonObject sendIm(long from, long to, String text) {
        return im.deliver(String.valueOf(from), String.valueOf(to), text);
    }

    /** Every IM message uid has sent so far ({id, from, to, text, time}), oldest first. */
    public List<JsonObject> imSentBy(long uid) {
        return im.sentBy(String.valueOf(uid));
    }

    /** The uids that visited uid's profile, latest last. */
    public List<Long> visitors(long uid) {
        return users.visitors(uid);
    }

    /** Reports received ({from, uid, report_reason, report_pic}), oldest first. */
    public List<JsonObject> reports() {
        synchronized (users) {
            return new ArrayList<>(users.reports);
        }
    }

    /** Adds a home banner (GET activity/activity_list). */
    public void addAdvert(String name, String picUrl, String linkUrl) {
        home.addAdvert(name, picUrl, linkUrl);
    }

    /** Adds a line of the home marquee (GET common/radio). */
    public void addRadio(String content) {
        home.addRadio(content);
    }

    /** Puts uid at (lat, lng), as the app's location upload (PATCH user/{uid}) does. */
    public void locate(long uid, double lat, double lng) {
        synchronized (store) {
            store.users.get(uid).addProperty("last_lat", lat);
            store.users.get(uid).addProperty("last_lng", lng);
        }
    }

    /** Test only: gives uid gold and points (the points dated created, epoch s); nothing in the app can. */
    public void credit(long uid, int gold, int point, long created) {
        gifts.credit(uid, gold, point, created);
    }

    /** Publishes the app's latest version (its APK served by the media host); returns {vercode, vername, log, app_url}. */
    public JsonObject publishVersion(int vercode, String vername, String log) {
        return main.publish(vercode, vername, log);
    }

    /** The withdrawal uid asked for and is waiting on (as the app sent it), or null. */
    public JsonObject withdrawal(long uid) {
        return gifts.withdrawal(uid);
    }
}
