/* Stand-in for the LessCode debug library (not served by any registry): HTTP logging. */
package com.zallavex.lesscode.debug;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * OkHttp interceptor that reports each exchange as one text to a callback: request line, request
 * body, response line and the (JSON-formatted) response body. Only textual bodies are shown
 * (response bodies up to 1 MiB); headers are never logged. At level NONE, the default, nothing is.
 */
public class DebugHttpLoggingInterceptor implements Interceptor {

    /** Receives the log texts, on the OkHttp calling thread. */
    public interface DebugHttpLoggingCallback {
        void onLog(String text);
    }

    /** How much is logged: nothing or the bodies. */
    public enum Level {
        NONE, BODY
    }

    private volatile DebugHttpLoggingCallback callback;
    private volatile Level level = Level.NONE;

    public DebugHttpLoggingInterceptor setDebugHttpLoggingCallback(DebugHttpLoggingCallback callback) {
        this.callback = callback;
        return this;
    }

    public DebugHttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        DebugHttpLoggingCallback cb = callback;
        if (cb == null || level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder log = new StringBuilder("--> ").append(request.method()).append(' ')
                .append(request.url());
        RequestBody requestBody = request.body();
        if (requestBody != null && isText(requestBody.contentType())) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log.append('\n').append(buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            cb.onLog(log.append("\n<-- HTTP FAILED: ").append(e).toString());
            throw e;
        }
        log.append("\n<-- ").append(response.code()).append(' ').append(response.message())
                .append(" (").append(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start))
                .append("ms)");
        if (response.body() != null && isText(response.body().contentType())) {
            log.append('\n').append(DebugUtils.formatBodyToJson(response.peekBody(1 << 20).string()));
        }
        cb.onLog(log.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String s = type.toString();
        return s.startsWith("text/") || s.contains("json") || s.contains("xml")
                || s.contains("form-urlencoded");
    }
}
