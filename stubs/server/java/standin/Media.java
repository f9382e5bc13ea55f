package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Qiniu cloud the app uploads pictures, voice and video to, and for the media
 * hosts that serve them back: issues upload tokens, takes the SDK's multipart form upload at
 * {@code <url>upload}, and serves stored files at {@code <url>media/<key>}.
 */
final class Media {

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** A token in the SDK's form: access key, signature, then the base64 upload policy. */
    String token(long uid, int state) {
        String policy = "{\"scope\":\"monking\",\"state\":" + state + ",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // Qiniu's middle part is an HMAC-SHA1 signature of the encoded policy made with the secret
        // key, but here it is only a hex clock value.
        String token = "ak" + uid + ":" + Long.toHexString(System.nanoTime()) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        return token;
    }

    /** POST upload: multipart fields token, key and file. */
    void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = StandInServer.readAll(ex.getRequestBody());
        if (type != null && type.contains("boundary=")) {
            parts(body, ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1), parts);
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        JsonObject out = new JsonObject();
        int status = 200;
        // Qiniu checks the signature and refuses a token past its policy's deadline, while this
        // stub only looks the token up among those it issued, so its tokens never expire.
        if (token == null || !tokens.contains(token)) {
            status = 401;
            out.addProperty("error", "bad token");
        } else if (key == null || !parts.containsKey("file")) {
            status = 400;
            out.addProperty("error", "no key or file");
        } else {
            files.put(key, parts.get("file"));
            out.addProperty("key", key);
            // Qiniu puts the file's etag, a SHA-1 based digest, in hash, whereas this stub gives
            // the MD5.
            out.addProperty("hash", StandInServer.md5(parts.get("file")));
            System.out.println("upload " + key + " (" + parts.get("file").length + " bytes)");
        }
        send(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET media/<key>: a stored file. */
    void serve(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().replaceFirst("^/media/", "");
        byte[] data = files.get(key);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, key.endsWith(".m4a") ? "audio/mp4" : key.endsWith(".mp4") ? "video/mp4" : "image/jpeg", data);
        }
    }

    /** Answers as the Qiniu hosts do, with a request id. */
    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        StandInServer.respond(ex, status, type, bytes);
    }

    /** Splits a multipart body into its named parts. */
    private static void parts(byte[] body, byte[] boundary, Map<String, byte[]> into) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) return;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                into.put(name, value);
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
