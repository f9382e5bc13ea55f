/*
 * Checks the settings screen against the shared test server: a per-user sound switch, the auth row
 * when there is no user, clearing the cache, and logout from the main screen. open() builds a
 * fully set-up SettingActivity each time, so each read reflects what was stored rather than the
 * view state of an earlier screen. Logout is reached through the main screen's me tab and ends
 * with both the session and the chat client cleared.
 */
package com.drametec.monking.base.module.setting;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.base.module.main.MainActivity;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends ServerTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void soundSwitchIsStoredPerUser() {
        signIn("13800000121", 1);
        SwitchCompat sound = open().findViewById(R.id.sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        // A second screen reads the switch as off after the click, so the change was stored and
        // not only shown.
        assertFalse(((SwitchCompat) open().findViewById(R.id.sound)).isChecked());
        signIn("13800000122", 1);
        // A different user still sees the default of on, so the setting is kept per user.
        assertTrue(((SwitchCompat) open().findViewById(R.id.sound)).isChecked());
    }

    @Test
    public void authRowWithNoSessionUserDoesNothing() {
        // There is no sign-in here, so the session has no user and the row must start nothing.
        SettingActivity a = open();
        a.findViewById(R.id.auth_container).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        signIn("13800000123", 1);
        SettingActivity a = open();
        File cached = new File(a.getCacheDir(), "old");
        // Creates an empty file in the cache dir so that the clear has something to remove.
        new FileOutputStream(cached).close();
        a.findViewById(R.id.clear_container).performClick();
        await(() -> a.getString(R.string.setting_clear_cache_sucess).equals(toast()));
        assertFalse(cached.exists());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        long uid = signIn("13800000124", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The uid is compared as a string because getCurrentUser returns one; the wait covers the
        // chat client's login finishing.
        awaitTicking(() -> EMClient.getInstance().getCurrentUser().equals("" + uid));
        awaitHomeSettled(main.get());
        // The settings row lives in the me tab, which must be shown before the row can be clicked.
        main.get().findViewById(R.id.tab_me_btn).performClick();
        awaitTicking(() -> {
            View setting = main.get().findViewById(R.id.setting_container);
            return setting != null && setting.isShown();
        });
        main.get().findViewById(R.id.setting_container).performClick();
        // The Intent started by the main screen is used so that the settings screen opens the way
        // it would from there.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, awaitStartedTicking(main.get())).setup().get();
        a.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation in a dialog before it acts.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStartedTicking(a).getComponent().getClassName());
        // Logout also finishes the main screen and logs the chat client out, and both happen
        // asynchronously.
        awaitTicking(() -> main.get().isFinishing() && EMClient.getInstance().getCurrentUser().isEmpty());
        assertNull(UserSession.getUser());
        // The token is cleared to an empty string, not to null.
        assertEquals("", UserSession.getToken());
        // Runs the main screen through the rest of its lifecycle so the test ends with it
        // destroyed.
        main.pause().stop().destroy();
    }
}
