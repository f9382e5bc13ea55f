/*
 * Checks the guide's three pages and where its start button leads. Built from the intent
 * StartActivity sends, the guide opens the login screen and finishes. Built with to_type 0, it
 * opens the main screen.
 */
package com.drametec.monking;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.drametec.monking.base.R;
import com.drametec.monking.base.module.login.LoginActivity;
import com.drametec.monking.base.module.main.GuideActivity;
import com.drametec.monking.base.module.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends ServerTest {

    @Test
    public void threePagesThenStartButtonOpensLoginOrMain() throws Exception {
        // The intent StartActivity sends; building the guide from it gives the guide the same
        // extras.
        Intent toLogin = awaitStarted(Robolectric.setupActivity(StartActivity.class));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toLogin).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guild_show_id);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);

        guide.findViewById(R.id.btn_access_starup_id).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        GuideActivity toMain = Robolectric.buildActivity(GuideActivity.class,
                new Intent().putExtra("to_type", 0)).setup().get();
        toMain.findViewById(R.id.btn_access_starup_id).performClick();
        // The main screen's class name comes from a string resource, so the test compares against
        // that resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.class_activity_main),
                shadowOf(toMain).getNextStartedActivity().getComponent().getClassName());
    }
}
