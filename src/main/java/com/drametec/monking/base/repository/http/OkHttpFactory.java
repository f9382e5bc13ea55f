/*
 * Builds the single OkHttpClient used by RetrofitFactory. getClient picks one of two holder
 * classes, and the JVM builds that holder's client the first time its class is touched. Each
 * client adds session and channel headers, optional logging and a disk cache. Because logging
 * levels are read only at build time, a later change to debugMode or DEBUG_TAG_LOG does not change
 * a client that already exists.
 */
package com.drametec.monking.base.repository.http;

import android.text.TextUtils;

import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.debug.DebugHttpLoggingInterceptor;
import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.debug.MyDebugEvent;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * OkHttp工厂
 */
public class OkHttpFactory {

    /**
     * The choice is made on every call, but each holder keeps the first client it built.
     */
    public static OkHttpClient getClient() {
        return AppBuildInfo.debugMode ? DebugClientHolder.client : ReleaseClientHolder.client;
    }

    private static OkHttpClient createClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies are logged only when debugMode or LogLess.DEBUG_TAG_LOG is set.
        loggingInterceptor.setLevel(AppBuildInfo.debugMode || LogLess.DEBUG_TAG_LOG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        DebugHttpLoggingInterceptor debugLogger = new DebugHttpLoggingInterceptor();
        debugLogger.setDebugHttpLoggingCallback(new DebugHttpLoggingInterceptor.DebugHttpLoggingCallback() {
            @Override
            public void onLog(String text) {
                com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new MyDebugEvent(text, false));
            }
        });
        // debugLogger logs bodies, posting each text as a MyDebugEvent, under the same condition.
        debugLogger.setLevel(AppBuildInfo.debugMode || LogLess.DEBUG_TAG_LOG ? DebugHttpLoggingInterceptor.Level.BODY : DebugHttpLoggingInterceptor.Level.NONE);

        // Interceptors run in the order they are added, so both loggers see the headers added by
        // headerInterceptor.
        return new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        // Delegates to the platform's default verifier, so hostname checking is
                        // the same as plain HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                })
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(debugLogger)
                .cache(createCache())
                .build();
    }

    private static Cache createCache() {
        // UserSession must already hold a context when the first client is built, or this line
        // fails.
        File httpCacheDirectory = new File(UserSession.getContext().getCacheDir(), "OkCache");
        // The size limit is 50 × 1024 × 1024 = 52,428,800 bytes, in the OkCache folder under the
        // app cache directory.
        return new Cache(httpCacheDirectory, 50 * 1024 * 1024);
    }

    private static Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // newBuilder copies the original request, and header() replaces any existing value
            // with the same name instead of adding a second one.
            Request.Builder request = chain.request().newBuilder();

            // token
            if (!TextUtils.isEmpty(UserSession.getToken())) {
                // The token header is added only when a token is set, so calls made before login
                // carry no token.
                request.header("token", UserSession.getToken());
            }

            // userid
            request.header("userid", UserSession.getUserId() + "");

            // channel
            request.header("channel", ChannelInfo.getChannel());
            request.header("Custom-Agent", ChannelInfo.getCustomAgent());

            // header
            request.header("Application-Id", "YOUR_APPLICATION_ID");
            request.header("device", "0");

            return chain.proceed(request.build());
        }
    };

    private static class ReleaseClientHolder {
        private final static OkHttpClient client = createClient();
    }

    /**
     * Built the same way as the release client; first used while debugMode is set, so it logs.
     */
    private static class DebugClientHolder {
        private final static OkHttpClient client = createClient();
    }
}
