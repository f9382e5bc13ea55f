/*
 * Robolectric tests for registration against the test server. The first test goes from the login
 * screen to RegistActivity and through local checks, a wrong captcha and a right one. It then
 * checks the user the server created, the session, and the photo prompt on the first main screen.
 * The second test fills the questionnaire and checks the profile fields the server stored.
 */
package com.drametec.monking.base.module.login;

import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.module.main.MainActivity;
import com.drametec.monking.base.module.user.UserAddPhotoActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistTest extends ServerTest {

    @Test
    public void registerWithCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist).performClick();
        final RegistActivity a = Robolectric.buildActivity(RegistActivity.class, awaitStarted(login)).setup().get();
        // Ten digits fail the format check before any captcha request is sent.
        type(a, R.id.phone, "1380000003");
        a.findViewById(R.id.request_validate_code).performClick();
        assertEquals(a.getString(R.string.phone_form_tips), toast());
        type(a, R.id.phone, "13800000031");
        a.findViewById(R.id.request_validate_code).performClick();
        // Registration captchas are recorded under kind 0.
        await(() -> server.lastCaptcha("13800000031", 0) != null);
        String code = server.lastCaptcha("13800000031", 0);
        // Picks a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(a, R.id.validate_code, code.equals("0000") ? "1111" : "0000");
        type(a, R.id.password, "secret1");
        type(a, R.id.nickname, "Ann");
        // The register button stays disabled until a gender is chosen.
        assertFalse(a.findViewById(R.id.regist).isEnabled());
        ((RadioButton) a.findViewById(R.id.gender_male)).setChecked(true);
        a.findViewById(R.id.regist).performClick();
        // The server rejects the wrong code and its message shows as a toast.
        await(() -> "验证码错误".equals(toast()));

        type(a, R.id.validate_code, code);
        a.findViewById(R.id.regist).performClick();
        // A successful registration moves on to the questionnaire, not straight to the main
        // screen.
        assertEquals(RegistAnwserActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
        JsonObject u = server.user(UserSession.getUserId());
        assertEquals("Ann", u.get("nickname").getAsString());
        // Checking the male button stores gender 1.
        assertEquals(1, u.get("gender").getAsInt());
        assertEquals(u.get("token").getAsString(), UserSession.getToken());
        // A code of 0 shows the new password works for a normal login.
        assertEquals(0, UserRepository.getInstance().loginByPhone(0, "13800000031", hash("secret1"))
                .toBlocking().first().getCode());
        // Registering also finishes the login screen left underneath.
        assertTrue(login.isFinishing());
        // The first main screen after registering offers to add a photo.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(UserAddPhotoActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // This test builds the main screen itself and has no @After, so it tears the screen down
        // here.
        main.pause().stop().destroy();
    }

    @Test
    public void answerQuestionnaire() throws Exception {
        long uid = signIn("13800000032", 1);
        RegistAnwserActivity a = Robolectric.buildActivity(RegistAnwserActivity.class).setup().get();
        ((DatePicker) a.findViewById(R.id.ap_birthday)).updateDate(1990, 4, 6);
        a.findViewById(R.id.right_text).performClick();
        // For this signed-in user the female height group is hidden, so the general height group
        // is the one answered.
        assertEquals(View.GONE, a.findViewById(R.id.rg_female_height).getVisibility());
        // The second option of each group maps to the values asserted below: 168, and the stored
        // job, education and income strings.
        for (int id : new int[]{R.id.rg_height, R.id.rg_professionalion, R.id.rg_education, R.id.rg_income}) {
            ((RadioGroup) a.findViewById(id)).getChildAt(1).performClick();
        }
        // Answering the last group moves on to the main screen by itself.
        assertEquals("com.drametec.monking.base.module.main.MainActivity",
                awaitStarted(a).getComponent().getClassName());
        await(() -> server.user(uid).has("birthday"));
        JsonObject u = server.user(uid);
        Calendar birthday = Calendar.getInstance();
        // The server stores birthday in seconds, hence the factor of 1000; only the year and day
        // are checked.
        birthday.setTimeInMillis(u.get("birthday").getAsLong() * 1000);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(6, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals(168, u.get("height").getAsInt());
        assertEquals("教师", u.get("job").getAsString());
        assertEquals("本科", u.get("education").getAsString());
        assertEquals("3000-5000元", u.get("income").getAsString());
    }
}
