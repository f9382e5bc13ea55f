package com.drametec.monking.base.module.login;

import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class RegistTest extends ServerTest {

    @Test
    public void answerQuestionnaire() throws Exception {
        long uid = signIn("13800000032", 1);
        RegistAnwserActivity a = Robolectric.buildActivity(RegistAnwserActivity.class).setup().get();
        ((DatePicker) a.findViewById(R.id.ap_birthday)).updateDate(1990, 4, 6);
        a.findViewById(R.id.right_text).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rg_female_height).getVisibility());
        for (int id : new int[]{R.id.rg_height, R.id.rg_professionalion, R.id.rg_education, R.id.rg_income}) {
            ((RadioGroup) a.findViewById(id)).getChildAt(1).performClick();
        }
        assertEquals("com.drametec.monking.base.module.main.MainActivity",
                awaitStarted(a).getComponent().getClassName());
        await(() -> server.user(uid).has("birthday"));
        JsonObject u = server.user(uid);
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(u.get("birthday").getAsLong() * 1000);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(6, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals(168, u.get("height").getAsInt());
        assertEquals("教师", u.get("job").getAsString());
        assertEquals("本科", u.get("education").getAsString());
        assertEquals("3000-5000元", u.get("income").getAsString());
    }
}
