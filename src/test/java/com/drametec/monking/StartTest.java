/*
 * Drives the start screen under Robolectric through successive launches and checks which screen
 * each launch opens, with the test server either answering or unreachable. The first launch in a
 * test fetches the dictionary, stores it under its Hawk key and opens the guide. A later launch in
 * the same test skips the guide and goes to login without a token, or to the main screen with one.
 * awaitStarted returns the intent the start screen launched.
 */
package com.drametec.monking;

import android.content.Intent;

import com.drametec.monking.base.R;
import com.drametec.monking.base.BaseApplication;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.base.module.main.GuideActivity;
import com.drametec.monking.base.module.start.StartActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends ServerTest {

    @Test
    public void firstLaunchStoresDictionaryAndShowsGuideThenLaterLaunchShowsLogin() throws Exception {
        // Nothing may be stored yet; otherwise the launch below would not count as a first launch.
        assertNull(Hawk.get(Constant.SERIALIZE_KEY_DICTIONARY));
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Intent guide = awaitStarted(start);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide gets a to_type extra for where it leads next: 1 here with no token, 0 in the
        // token test below; -1 is only the default used when the extra is missing.
        assertEquals(1, guide.getIntExtra("to_type", -1));
        assertTrue(start.isFinishing());
        assertNotNull(Hawk.get(Constant.SERIALIZE_KEY_DICTIONARY));

        // A second launch in the same test no longer goes to the guide; with no token set, it goes
        // to login.
        Intent login = awaitStarted(Robolectric.setupActivity(StartActivity.class));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void storedTokenLeadsToMainScreen() throws Exception {
        UserSession.setToken("a-token");
        Intent guide = awaitStarted(Robolectric.setupActivity(StartActivity.class));
        assertEquals(0, guide.getIntExtra("to_type", -1));

        // The main screen's class name comes from a string resource, so the test compares it
        // through the application's resources.
        Intent main = awaitStarted(Robolectric.setupActivity(StartActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.class_activity_main),
                main.getComponent().getClassName());
    }

    @Test
    public void serverDownStillNavigates() throws Exception {
        // Nothing listens on port 1 of the local host, so the dictionary fetch fails; the start
        // screen must still move on, and nothing gets stored.
        BaseApplication.setServerHost("http://127.0.0.1:1/");
        Intent guide = awaitStarted(Robolectric.setupActivity(StartActivity.class));
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertNull(Hawk.get(Constant.SERIALIZE_KEY_DICTIONARY));
    }
}
