/*
 * Robolectric tests for LoginActivity's sign-in routes against the test server: password, SMS
 * code, and the QQ and Weibo results. Each test builds the screen with open(), acts on it, and
 * checks through assertLoggedInAs that the main screen was started and that UserSession holds the
 * server's uid, token and user. close() runs both when a test reopens the screen and after each
 * test.
 */
package com.drametec.monking.base.module.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.google.gson.JsonObject;
import com.tencent.tauth.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {

    /**
     * Compared as a string because the started intent carries the class name.
     */
    private static final String MAIN = "com.drametec.monking.base.module.main.MainActivity";

    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    private void open() {
        // The QQ and Weibo test opens twice, so the previous screen is destroyed before a new one
        // replaces it.
        close();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    /** Destroys the screen, as finishing it does on a device, so it stops hearing sign-in results. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void assertLoggedInAs(JsonObject user) throws Exception {
        // awaitStarted yields the intent the login screen started once sign-in succeeds.
        Intent main = awaitStarted(login);
        assertEquals(MAIN, main.getComponent().getClassName());
        long uid = uid(user);
        assertEquals(uid, UserSession.getUserId());
        // The token must be the one the server issued for this uid, not just any non-empty value.
        assertEquals(server.user(uid).get("token").getAsString(), UserSession.getToken());
        assertEquals(uid, UserSession.getUser().getUid());
    }

    @Test
    public void passwordLogin() throws Exception {
        JsonObject user = server.createUser("13800000001", hash("secret1"), "Amy", 0);
        open();
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login).performClick();
        assertLoggedInAs(user);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndPhoneIsCheckedFirst() throws Exception {
        server.createUser("13800000002", hash("secret1"), "Bob", 1);
        open();
        // With an empty phone the phone prompt comes first, before any password check or request.
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.phone_number_tips), toast());
        type(login, R.id.phone, "12345");
        login.findViewById(R.id.login).performClick();
        // A five-digit number fails the format check locally and draws the format tip.
        assertEquals(login.getString(R.string.phone_form_tips), toast());

        type(login, R.id.phone, "13800000002");
        type(login, R.id.password, "wrong1");
        login.findViewById(R.id.login).performClick();
        // The server's own error text is shown as the toast.
        await(() -> "手机号或密码错误".equals(toast()));
        // The session token stays an empty string after a failed attempt.
        assertEquals("", UserSession.getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginCountsDownOnlyOnceTheCodeIsSent() throws Exception {
        JsonObject user = server.createUser("13800000003", hash("secret1"), "Cat", 0);
        open();
        final Button request = login.findViewById(R.id.request_validate_code);
        type(login, R.id.phone, "13800000009");
        request.performClick();
        // The server refuses an unregistered number, and the button stays enabled because no
        // countdown starts.
        await(() -> "该手机号未注册".equals(toast()));
        assertTrue(request.isEnabled());

        type(login, R.id.phone, "13800000003");
        request.performClick();
        // Waits for both the kind-4 captcha on the server and a label made of digits plus the
        // seconds suffix, which is the running countdown.
        await(() -> server.lastCaptcha("13800000003", 4) != null
                && request.getText().toString().matches("\\d+" + login.getString(R.string.chat_second)));
        // The button stays disabled while the countdown runs.
        assertFalse(request.isEnabled());
        type(login, R.id.validate_code, server.lastCaptcha("13800000003", 4));
        login.findViewById(R.id.login_by_code).performClick();
        assertLoggedInAs(user);
    }

    @Test
    public void qqEntryAndWeiboResultLogIn() throws Exception {
        open();
        // A device has an id, which Robolectric's leaves unset.
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "8f3a61c2d04e97b5");
        // The QQ button starts the SDK's SignInActivity. That activity is built from the started
        // intent, and its result is fed back to the login screen as a device would.
        login.findViewById(R.id.login_qq).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        Activity qq = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        shadowOf(login).receiveResult(signIn, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        Intent main = awaitStarted(login);
        assertEquals(MAIN, main.getComponent().getClassName());
        long qqUid = UserSession.getUserId();
        // A user created through QQ sign-in gets a nickname with this prefix.
        assertTrue(server.user(qqUid).get("nickname").getAsString().startsWith("QQ用户"));
        assertEquals(server.user(qqUid).get("token").getAsString(), UserSession.getToken());

        // A fresh screen for the second route; open() destroys the QQ one first.
        open();
        // The Weibo route is driven by calling onActivityResult directly with that request code
        // and the uid and access_token extras.
        login.onActivityResult(32973, Activity.RESULT_OK,
                new Intent().putExtra("uid", "weibo-open").putExtra("access_token", "weibo-token"));
        awaitStarted(login);
        // A different uid shows the Weibo sign-in made a separate user rather than reusing the QQ
        // one.
        assertNotEquals(qqUid, UserSession.getUserId());
        assertEquals(server.user(UserSession.getUserId()).get("token").getAsString(), UserSession.getToken());
    }
}
