/*
 * Tests for the login module's account screens against the test server: resetting a forgotten
 * password and then logging in with the new one, the icon touch zones inside the reset form's
 * fields, and entering an invite code after sign-in. The tap() helper sends a down and up pair at
 * a chosen distance from a field's right edge.
 */
package com.drametec.monking.base.module.login;

import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.repository.UserRepository;
import com.zallavex.lesscode.core.DisplayLess;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends ServerTest {

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        // The server stores hash(password), matching what loginByPhone sends below.
        server.createUser("13800000021", hash("secret1"), "Dan", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        // Building the reset screen from the intent the login screen started gives it the same
        // extras a device would.
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class, awaitStarted(login)).setup().get();
        type(forgot, R.id.phone, "13800000021");
        forgot.findViewById(R.id.request_validate_code).performClick();
        // The captcha is recorded by phone and a kind number; the reset flow uses kind 1.
        await(() -> server.lastCaptcha("13800000021", 1) != null);
        type(forgot, R.id.validate_code, server.lastCaptcha("13800000021", 1));
        // Confirm stays disabled until the password is also filled in, so phone and code alone are
        // not enough.
        assertFalse(forgot.findViewById(R.id.confirm).isEnabled());
        type(forgot, R.id.password, "newpass1");
        forgot.findViewById(R.id.confirm).performClick();
        await(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.password_reset_success), toast());
        // A code of 0 from a login with the new hash proves the server changed the password.
        assertEquals(0, UserRepository.getInstance().loginByPhone(0, "13800000021", hash("newpass1"))
                .toBlocking().first().getCode());
    }

    /** A tap at dp from the field's right edge. */
    private static void tap(View field, float dp) {
        // The tap's x is the width minus dp converted to pixels; for example, tap(phone, 90) lands
        // 90 dp left of the right edge.
        float x = field.getWidth() - DisplayLess.$dp2px(dp);
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp and the vertical centre, so the field sees a single
        // quick tap.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, field.getHeight() / 2, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, field.getHeight() / 2, 0));
    }

    @Test
    public void fieldIconZonesSitAtTheirRightEdgeBesideAMargin() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        EditText phone = forgot.findViewById(R.id.phone);
        EditText password = forgot.findViewById(R.id.password);
        // A positive left offset shows the field sits beside a margin and does not start at its
        // parent's edge.
        assertTrue(phone.getLeft() > 0);
        type(forgot, R.id.phone, "13800000023");
        // The delete zone lies 50 to 96 dp from the right edge; the show/hide zone is the last 56 dp.
        tap(phone, 90);
        // 90 dp falls inside the delete zone, so the typed number is cleared.
        assertEquals("", phone.getText().toString());
        tap(password, 50);
        // 50 dp falls inside the last 56 dp, the show/hide zone; masking with TYPE_MASK_VARIATION
        // isolates the variation from the input class.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void enterInviteCode() throws Exception {
        long uid = uid(signIn(server.createUser("13800000022", hash("secret1"), "Eve", 0)));
        InvitionActivity a = Robolectric.buildActivity(InvitionActivity.class,
                new Intent().putExtra("to_type", 1)).setup().get();
        TextView skip = a.findViewById(R.id.right_text);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(a.getString(R.string.common_skip), skip.getText().toString());
        // Appending one character at a time lets the screen react to each digit as typing would.
        for (char c : "1234567".toCharArray()) {
            ((EditText) a.findViewById(R.id.invition_input)).append(String.valueOf(c));
        }
        // Each digit gets its own box, so the fourth box shows the fourth digit typed.
        assertEquals("4", ((TextView) a.findViewById(R.id.invition_text4)).getText().toString());
        // The screen finishes on its own once enough digits are in, with no confirm button
        // pressed.
        await(a::isFinishing);
        // The server stores the code with an agid_ prefix as the user's channel.
        assertEquals("agid_1234567", server.user(uid).get("channel").getAsString());
    }
}
