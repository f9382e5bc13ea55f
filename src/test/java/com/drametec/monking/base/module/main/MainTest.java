/*
 * Robolectric tests for MainActivity against the test server. They cover landing after login, tab
 * switching, the unread badge, the expired-token dialog, uploading location and push tokens, the
 * update download and the me tab. open() builds the screen and keeps its controller and activity
 * in fields. close() waits on awaitHomeSettled before tearing the screen down after each test.
 * shows() reports which tab's fragment is visible, and dialog() waits for the dialog currently
 * shown.
 */
package com.drametec.monking.base.module.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.third.multi_image_selector.MultiImageSelectorActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.orhanobut.hawk.Hawk;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends ServerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Opens the main screen as the login does. */
    private MainActivity open(Intent intent) {
        // A null intent is accepted; most tests open the screen as if relaunched rather than
        // coming from login.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main = controller.get();
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            awaitHomeSettled(main);
            controller.pause().stop().destroy();
        }
    }

    private static void grant(String... permissions) {
        // Permissions are granted on the application's shadow, so checks made by any context pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private boolean shows(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // isVisible is false for added but hidden fragments, so only the current tab counts.
        return f != null && f.isVisible();
    }

    /** The dialog showing once it is up. */
    private static Dialog dialog() throws Exception {
        // Waits until the latest dialog exists and is showing, not merely created.
        awaitTicking(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginLandsOnHomeWithImAndAccount() throws Exception {
        long uid = uid(server.createUser("13800000111", hash("secret1"), "Amy", 1));
        server.credit(uid, 30, 0, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "13800000111");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        open(awaitStarted(login));
        assertTrue(shows("home"));
        // The account as the screen stored it (UserSession's getter would itself ask for a load).
        awaitTicking(() -> {
            // Read straight from Hawk under the key constant plus uid, the gold must match the 30
            // credited.
            Account stored = Hawk.get(Constant.SERIALIZE_KEY_ACCOUNT + uid);
            // The IM client's current user is the uid as a string.
            return EMClient.getInstance().getCurrentUser().equals("" + uid) && stored != null && stored.getGold() == 30;
        });
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        signIn("13800000112", 1);
        open(null);
        View recommend = main.findViewById(R.id.view_main_recommend_wrapper);
        int[] tabs = {R.id.tab_conversation_btn, R.id.tab_discover_btn, R.id.tab_me_btn, R.id.tab_home_btn};
        String[] tags = {"message", "discover", "me", "home"};
        // After each tab click, exactly that tab's fragment is visible and every other is not.
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            String tag = tags[i];
            awaitTicking(() -> shows(tag));
            for (String other : tags) {
                assertEquals(other.equals(tag), shows(other));
            }
            // The recommend wrapper is hidden on the conversation and me tabs (even indexes) and
            // shown on discover and home.
            assertEquals(i % 2 == 0 ? View.GONE : View.VISIBLE, recommend.getVisibility());
        }
    }

    @Test
    public void relayedMessageRaisesUnreadBadge() throws Exception {
        long uid = signIn("13800000113", 1);
        long from = uid(server.createUser(null, "x", "Bob", 0));
        open(null);
        // The relay is sent only after the IM client is signed in as this user.
        awaitTicking(() -> EMClient.getInstance().getCurrentUser().equals("" + uid));
        relay(from, uid, "hi");
        // The badge text view is the second child of the badge container.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tab_conversation_badgeview_container)).getChildAt(1);
        awaitTicking(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
    }

    @Test
    public void expiredTokenShowsDialogThenLogin() throws Exception {
        signIn("13800000114", 1);
        // Setting the bad token before opening makes the screen's first requests fail for an
        // expired session.
        UserSession.setToken("expired");
        open(null);
        Dialog d = dialog();
        assertEquals(main.getString(R.string.login_token_expired), text(d.getWindow().getDecorView(), R.id.content));
        d.findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStartedTicking(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Confirming clears the stored token to an empty string, besides opening the login screen
        // and finishing main.
        assertEquals("", UserSession.getToken());
    }

    /** Geocoder with an answer, as a device with a geocoding service has. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = Geo.class)
    public void locationAndPushTokenReachServer() throws Exception {
        long uid = signIn("13800000115", 1);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A last known network location is given so the screen can read a fix without waiting for
        // updates.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(113.9);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        open(null);
        awaitTicking(() -> server.user(uid).has("last_position") && server.user(uid).has("push"));
        JsonObject user = server.user(uid);
        // The position is stored as province and city joined by a dot.
        assertEquals("广东省.深圳市", user.get("last_position").getAsString());
        assertEquals("广东省.深圳市", user.get("address").getAsString());
        assertEquals(22.5, user.get("last_lat").getAsDouble(), 0);
        // The push value is a channel prefix, a bar and the registration id.
        assertEquals("mi|" + MiPushClient.getRegId(app), user.get("push").getAsString());
    }

    @Test
    public void huaweiDeviceUploadsItsPushToken() throws Exception {
        long uid = signIn("13800000118", 1);
        // Set before open so the screen sees this manufacturer when it chooses a push channel.
        ShadowBuild.setManufacturer("HUAWEI");
        open(null);
        awaitTicking(() -> server.user(uid).has("push"));
        // The token is read from the hwpush preferences where it was stored, then sent with an hw
        // prefix.
        String token = main.getSharedPreferences("hwpush", Context.MODE_PRIVATE).getString("token", null);
        assertEquals("hw|" + token, server.user(uid).get("push").getAsString());
    }

    @Test
    public void updateOfferedWhenServerHasNewerVersion() throws Exception {
        signIn("13800000116", 1);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server offers a version the app treats as newer, which triggers the update dialog on
        // open.
        server.publishVersion(49, "V2.0.4", "更快了");
        open(null);
        Dialog d = dialog();
        assertEquals(main.getString(R.string.version_newversion) + "V2.0.4", text(d.getWindow().getDecorView(), R.id.title));
        assertEquals("更快了", text(d.getWindow().getDecorView(), R.id.content));
        d.findViewById(R.id.confirm).performClick();
        // The download goes to the external cache, or to the internal cache when there is none.
        File dir = main.getExternalCacheDir() != null ? main.getExternalCacheDir() : main.getCacheDir();
        File apk = new File(dir, "update.apk");
        awaitTicking(() -> {
            // A missing file reports length 0, so this check returns false before Scanner could
            // throw on a file not yet created.
            if (apk.length() == 0) return false;
            try (Scanner s = new Scanner(apk)) {
                // The downloaded file's first line must be the served content for that version.
                return s.hasNextLine() && s.nextLine().equals("APK V2.0.4");
            }
        });
    }

    @Test
    public void meTabShowsSessionUser() throws Exception {
        long uid = signIn("13800000117", 1);
        server.credit(uid, 30, 0, 0);
        open(null);
        main.findViewById(R.id.tab_me_btn).performClick();
        awaitTicking(() -> shows("me"));
        TextView gold = main.findViewById(R.id.account_value);
        awaitTicking(() -> gold.getText().toString().equals("30"));
        // The name and id shown are those of the user that signIn created.
        assertEquals("Amy", ((TextView) main.findViewById(R.id.me_username)).getText().toString());
        assertEquals("" + uid, ((TextView) main.findViewById(R.id.me_userid)).getText().toString());
        main.findViewById(R.id.me_avatar).performClick();
        // Tapping the avatar opens the image picker.
        assertEquals(MultiImageSelectorActivity.class.getName(), awaitStartedTicking(main).getComponent().getClassName());
    }
}
