/*
 * Base for tests that run the app against a local test server, started once per test class on a
 * free port. Before each test it points the app's HTTP host and IM client at that server and
 * empties the session. The helpers sign in users, deliver IM messages from other users, host
 * fragments, read toasts and dialogs, and fake picked images. Background work is waited on by
 * polling: await runs the main looper to idle, and awaitTicking and tick move the app clock in
 * steps for animations that repost themselves. awaitAnswered waits for new RxJava worker threads
 * to end.
 */
package com.drametec.monking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drametec.monking.base.BaseApplication;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.im.HXLoginCallBack;
import com.drametec.monking.base.model.ChatMessage;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.main.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app (its own AppApplication) against a stand-in server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * Shared by all tests of a class: set before the first one and stopped after the last.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; url() then gives its base address.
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

    /**
     * Hex of the digest read as a positive number, padded to 32 characters so leading zero bytes
     * are kept.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    protected static long uid(JsonObject user) {
        return user.get("uid").getAsLong();
    }

    /** Puts the server's user (with its token) into the session, as a login does. */
    protected static JsonObject signIn(JsonObject user) {
        // Sets user, id and token from the same JSON, so the session matches the server's record.
        UserSession.setUser(new Gson().fromJson(user, User.class));
        UserSession.setUserId(uid(user));
        UserSession.setToken(user.get("token").getAsString());
        return user;
    }

    /** Creates a user on the server and signs the app in as it; returns the uid. */
    protected static long signIn(String phone, int gender) {
        // Password and nickname are fixed; only phone and gender vary.
        return uid(signIn(server.createUser(phone, "x", "Amy", gender)));
    }

    /** Logs the app's IM client in as the server's user and waits until it is. */
    protected static void imLogin(JsonObject user) throws Exception {
        // Atomics, because the callback may arrive on a different thread from the one polling in
        // await.
        final AtomicBoolean in = new AtomicBoolean();
        final AtomicReference<String> error = new AtomicReference<>();
        AppMessageClientHolder.getClient().loginForHX(user.get("uid").getAsString(), user.get("hx_sign").getAsString(),
                new HXLoginCallBack() {
                    public void onSuccess() {
                        in.set(true);
                    }

                    public void onError(int code, String message) {
                        error.set(code + " " + message);
                    }

                    public void onProgress(int progress, String status) {
                    }
                });
        await(() -> {
            // An error fails the test at the next poll instead of waiting out all of await's
            // rounds.
            if (error.get() != null) fail("IM login failed: " + error.get());
            return in.get();
        });
    }

    /**
     * Signs in as the server's user, logged in to the IM relay and receiving, as the main screen
     * does; returns the user.
     */
    protected static JsonObject signInWithIm(JsonObject user) throws Exception {
        signIn(user);
        imLogin(user);
        // The message receiver is registered only after the IM login has succeeded.
        AppMessageClientHolder.getClient().registMessageClient();
        return user;
    }

    /** Signs in as a new user, logged in to the IM relay and receiving; returns the user. */
    protected static JsonObject signInWithIm(String phone, int gender) throws Exception {
        return signInWithIm(server.createUser(phone, "x", "Amy", gender));
    }

    /**
     * A message from another user as their app sends it (pay, when given, added to its JSON),
     * delivered through the relay.
     */
    protected static void relay(long from, long to, ChatMessage m, String pay) {
        m.setFrom_id(from + "");
        m.setTo_id(to + "");
        // The sender's nickname comes from the server's record of that user, so the user must
        // exist there.
        m.setName(server.user(from).get("nickname").getAsString());
        m.setTime(System.currentTimeMillis());
        JsonObject json = new Gson().toJsonTree(m).getAsJsonObject();
        // pay is added to the JSON tree, not to the ChatMessage, so it reaches the relay as an
        // extra field.
        if (pay != null) json.addProperty("pay", pay);
        server.sendIm(from, to, json.toString());
    }

    /** A text from another user as their app sends it, delivered through the relay. */
    protected static void relay(long from, long to, String content) {
        ChatMessage m = new ChatMessage();
        m.setContent(content);
        relay(from, to, m, null);
    }

    /** Puts the fragment into a plain activity, as MainActivity adds its tabs; returns it. */
    protected static <F extends Fragment> F host(F fragment) {
        // setup() brings the activity to resumed before the fragment is added.
        return host(Robolectric.buildActivity(FragmentActivity.class).setup(), fragment);
    }

    /** Like host(fragment), in the controller's activity (for pausing or destroying it). */
    protected static <F extends Fragment> F host(ActivityController<FragmentActivity> controller, F fragment) {
        // commitNow adds the fragment at once, so its view exists when this returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "tab").commitNow();
        return fragment;
    }

    /** The text of the last CustomToast. */
    protected static String toast() {
        // Returns null when no toast has been shown; otherwise returns the text of the toast
        // view's R.id.text.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the nth item of the bottom menu that is showing. */
    protected static void menu(int n) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.item_content)).getChildAt(n).performClick();
    }

    /** What the image selector hands back: one picked JPEG of that size. */
    protected static Intent picked(int width, int height) throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        // A blank image of that size, written to a temp file whose path is the only entry of
        // select_result.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    /** The upload key of a media URL of the server. */
    protected static String key(String url) {
        // Strips the server's base URL and media/: with a 22-character base the key starts at
        // index 28. The URL has to begin with that prefix.
        return url.substring((server.url() + "media/").length());
    }

    /** The file stored on the server under the media URL's key, null if none. */
    protected static byte[] uploaded(String url) {
        return server.uploaded(key(url));
    }

    /**
     * Waits until the activity starts another one and returns that intent.
     */
    protected static Intent awaitStarted(final Activity activity) throws Exception {
        // One-element array, so the lambda can hand the intent out.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Like awaitStarted, while the clock moves on (for the main screen's animations). */
    protected static Intent awaitStartedTicking(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        awaitTicking(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Runs the main looper until the condition holds, while background requests finish.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Up to 800 rounds, at least 20 s of sleep; idle() runs everything due now, and the sleep
        // gives background threads time to post their answers.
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
        // 2000 rounds of 10 ms on the clock and 10 ms of sleep, 20 s of app time in all.
        for (int i = 0; i < 2000; i++) {
            tick(10);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /**
     * Runs start, then waits until the requests it began on RxJava's new threads have ended: their
     * answers are queued on the main looper, not yet taken.
     */
    protected static void awaitAnswered(Runnable start) throws Exception {
        // Threads alive before start are ignored, so only the workers it began are waited on.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        start.run();
        for (int i = 0; i < 800; i++) {
            boolean running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Workers are matched by the name prefix of RxJava's new-thread scheduler.
                running |= t.getName().startsWith("RxNewThreadScheduler") && !before.contains(t);
            }
            // Returns as soon as no new worker is alive, which may be at the first check if none
            // had started.
            if (!running) {
                return;
            }
            Thread.sleep(25);
        }
        fail("requests still running");
    }

    /**
     * Ticks until the home tab's refresh, which it posts 100 ms after resuming, has loaded and its
     * header has closed, with nothing left due. The header reposts itself with no delay while it
     * moves, so an idle() meanwhile (as in the activity controllers' lifecycle calls) never returns.
     */
    protected static void awaitHomeSettled(MainActivity main) throws Exception {
        // 11 ticks move the clock 110 ms, past the 100 ms after which the refresh is posted.
        for (int i = 0; i <= 10; i++) {
            tick(10);
        }
        final PtrFrameLayout ptr = main.getSupportFragmentManager().findFragmentByTag("home")
                .getView().findViewById(R.id.ptr_classic_frame);
        // Done when the refresh has ended, the content is back at the top and no task is due.
        awaitTicking(() -> !ptr.isRefreshing() && ptr.getContentView().getTop() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Moves the clock on by millis and runs the main looper's tasks then due one by one (at most
     * 100), as time passes on a device.
     */
    public static void tick(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Sets the clock from uptime plus millis, so repeated ticks add up.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + millis);
        // At most 100 tasks per tick, because an animation reposting itself with no delay would
        // otherwise keep this loop going forever.
        for (int k = 0; k < 100 && !looper.isIdle(); k++) {
            looper.runOneTask();
        }
    }
}
