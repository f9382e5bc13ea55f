package com.drametec.monking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.drametec.monking.base.BaseApplication;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.HXLoginCallBack;
import com.drametec.monking.base.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app (its own AppApplication) against a stand-in server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        BaseApplication.setServerHost(server.url());
        EMClient.getInstance().setServerUrl(server.url());
        // The session keeps values in statics, which outlive one test's application.
        UserSession.clearToken();
        UserSession.clearAccountInfo();
        UserSession.clearUserId();
        UserSession.clearUser();
        UserSession.clearImUser();
        DatabaseHolder.release();
    }

    /** md5(md5(password) + key), characters 6 to 26, as the app sends it. */
    protected static String hash(String password) throws Exception {
        return md5(md5(password) + "").substring(6, 26);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Puts the server's user (with its token) into the session, as a login does. */
    protected static JsonObject signIn(JsonObject user) {
        UserSession.setUser(new Gson().fromJson(user, User.class));
        UserSession.setUserId(user.get("uid").getAsLong());
        UserSession.setToken(user.get("token").getAsString());
        return user;
    }

    /** Creates a user on the server and signs the app in as it; returns the uid. */
    protected static long signIn(String phone, int gender) {
        return signIn(server.createUser(phone, "x", "Amy", gender)).get("uid").getAsLong();
    }

    /** Logs the app's IM client in as the server's user and waits until it is. */
    protected static void imLogin(JsonObject user) throws Exception {
        final boolean[] in = new boolean[1];
        AppMessageClientHolder.getClient().loginForHX(user.get("uid").getAsString(), user.get("hx_sign").getAsString(),
                new HXLoginCallBack() {
                    public void onSuccess() {
                        in[0] = true;
                    }

                    public void onError(int code, String message) {
                    }

                    public void onProgress(int progress, String status) {
                    }
                });
        await(() -> in[0]);
    }

    /**
     * Signs in as a new user with its own local database, logged in to the IM relay and receiving,
     * as the main screen does; returns the user.
     */
    protected static JsonObject signInWithIm(String phone, int gender) throws Exception {
        JsonObject user = signIn(server.createUser(phone, "x", "Amy", gender));
        DatabaseHolder.release();
        imLogin(user);
        AppMessageClientHolder.getClient().registMessageClient();
        return user;
    }

    /** Puts the fragment into a plain activity, as MainActivity adds its tabs; returns it. */
    protected static <F extends Fragment> F host(F fragment) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "tab").commitNow();
        return fragment;
    }

    /** The text of the last CustomToast. */
    protected static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * Waits until the activity starts another one and returns that intent.
     */
    protected static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Runs the main looper until the condition holds, while background requests finish.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /**
     * Like await, but moves the clock on 10 ms a round, running the tasks due one by one: for
     * animations that repost themselves until their time has passed (the pull-to-refresh header,
     * swiped cards), which would keep idle() from returning.
     */
    protected static void awaitTicking(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 10);
            for (int k = 0; k < 100 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
