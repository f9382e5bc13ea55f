package com.drametec.monking.base.repository.http;

import android.text.TextUtils;

import com.zallavex.lesscode.core.o;
import com.zallavex.lesscode.debug.e_2;
import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.debug.MyDebugEvent;

import e.aa;
import e.ac;
import e.u;
import e.x;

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
     * Chosen by debugMode on each call; each holder builds its client once, on first use.
     */
    public static x getClient() {
        return AppBuildInfo.debugMode ? DebugClientHolder.client : ReleaseClientHolder.client;
    }

    private static x createClient() {
        e.b.a_2 loggingInterceptor = new e.b.a_2();
        // Bodies are logged only when debugMode or o.a is set.
        loggingInterceptor.a(AppBuildInfo.debugMode || o.a ? e.b.a_2.a_3.BODY : e.b.a_2.a_3.NONE);

        e_2 debugLogger = new e_2();
        debugLogger.a(new e_2.a_2() {
            @Override
            public void a(String text) {
                com.zallavex.lesscode.a.a_2.a().a(new MyDebugEvent(text, false));
            }
        });
        // debugLogger always logs bodies, posting each text as a MyDebugEvent.
        debugLogger.a(e_2.b_2.BODY);

        return new x.a_2()
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .a(headerInterceptor)
                .a(loggingInterceptor)
                .a(debugLogger)
                .a(createCache())
                .b();
    }

    private static e.c_2 createCache() {
        File httpCacheDirectory = new File(UserSession.getContext().getCacheDir(), "OkCache");
        // 50 * 1024 * 1024 = 52,428,800 bytes; UserSession needs a context before the first client
        // is built.
        return new e.c_2(httpCacheDirectory, 50 * 1024 * 1024);
    }

    private static u headerInterceptor = new u() {
        @Override
        public ac intercept(u.a_2 chain) throws IOException {
            aa.a_2 request = chain.a().f();

            // token
            if (!TextUtils.isEmpty(UserSession.getToken())) {
                // The token header is skipped when empty; the other headers go on every request.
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

            return chain.a(request.build());
        }
    };

    private static class ReleaseClientHolder {
        private final static x client = createClient();
    }

    /**
     * Same settings as the release client; only the holder differs.
     */
    private static class DebugClientHolder {
        private final static x client = createClient();
    }
}
