/*
 * Runs the process-wide startup once, in a fixed order inside onCreate. The preCreated hook runs
 * first. Then come the session context and package name, the logging builder, Hawk storage, Once,
 * and the server host from the server_host string. LeakCanary, the message client and push
 * registration follow, and postCreated runs last. Subclasses must supply the message client and
 * may override the LeakCanary, push id and key hooks. setServerHost rewrites every URL field of
 * AppUrls from one host, so calling it later points the whole app at another server.
 */
package com.drametec.monking.base;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.IAppMessageClient;
import com.orhanobut.hawk.Hawk;
import com.squareup.leakcanary.RefWatcher;
import com.xiaomi.mipush.sdk.MiPushClient;

import jonathanfinerty.once.Once;

/**
 * 应用基类：会话、存储、服务器地址、即时通讯和推送的初始化
 */
@Keep
public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the session context, Hawk and the server host are set up below, so an
        // override cannot rely on them yet.
        preCreated();

        Context context = getApplicationContext();
        UserSession.setContext(context);
        UserSession.setPackageName(getPackageName());
        // The log flag is read from AppBuildInfo.debugMode here, so a subclass has to set the
        // build info in preCreated for it to count.
        com.zallavex.lesscode.core.$.getInstance().context(context).log(AppBuildInfo.debugMode, "app").build();
        Hawk.init(context).build();
        Once.initialise(context);
        // The server_host string must end with "/", because setServerHost appends the paths
        // directly.
        setServerHost(getString(R.string.server_host));

        // The returned watcher is not kept; the default returns RefWatcher.DISABLED.
        installLeakCanary();

        // The client keeps its login state, so it is created once and shared through the holder.
        IAppMessageClient client = getAppMessageClient();
        // init runs before setClient, so the client put into the holder has already been
        // initialised.
        client.init(this);
        AppMessageClientHolder.setClient(client);

        // The push id and key come from getXiaomiAppId and getXiaomiAppKey, which subclasses
        // override.
        MiPushClient.registerPush(this, getXiaomiAppId(), getXiaomiAppKey());

        postCreated();
    }

    /**
     * Points the API, the web pages, uploads and the media hosts at one server; host ends with "/".
     */
    public static void setServerHost(String host) {
        AppUrls.apiWebHost = host + "api/";
        AppUrls.userWebHost = host + "web/";
        AppUrls.mainWebHost = host + "web/";
        AppUrls.shareWebHost = host + "web/";
        AppUrls.imageHost = host + "media/";
        AppUrls.imageCdnHost = host + "media/";
        AppUrls.audioHost = host + "media/";
        AppUrls.videoHost = host + "media/";
        AppUrls.uploadHost = host.replaceFirst("^https?://", "") + "upload";
    }

    /**
     * Runs first in onCreate; subclasses set the build information here.
     */
    protected void preCreated() {
    }

    /**
     * Runs last in onCreate.
     */
    protected void postCreated() {
    }

    protected abstract IAppMessageClient getAppMessageClient();

    protected RefWatcher installLeakCanary() {
        return RefWatcher.DISABLED;
    }

    protected String getXiaomiAppId() {
        return null;
    }

    protected String getXiaomiAppKey() {
        return null;
    }
}
