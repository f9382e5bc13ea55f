/*
 * Drives the search flow under Robolectric against the test server that ServerTest provides.
 * Seeded users are created and patched through UserRepository, then the searcher signs in. The
 * search conditions are picked through dialogs on the condition screen, and the Intent that screen
 * starts is fed into the result screen. Answers arrive off the main thread, so each test opens
 * screens with setup() and then polls with await. The scope-dialog test needs no server and builds
 * a plain Activity only as a context.
 */
package com.drametec.monking.base.module.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.model.Search;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.user.ProfileActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.view.HeaderView;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.base.view.form.AgeScopeDialog;
import com.drametec.monking.base.view.form.HeightScopeDialog;
import com.drametec.monking.base.view.form.SingleWheelDialog;
import com.drametec.monking.third.wheel.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends ServerTest {

    /** A user who filled in education and address. */
    private static JsonObject user(String phone, String name, int gender, String education, String address) {
        // Each call signs in as the new user, so the session ends on whoever was created last; the
        // searcher must therefore sign in after all seeded users.
        JsonObject u = signIn(server.createUser(phone, "x", name, gender));
        ArrayMap<String, Object> fields = new ArrayMap<>();
        fields.put("education", education);
        fields.put("address", address);
        // toBlocking().first() waits for the patch to reach the server before the next user is
        // made, so the later search sees both fields.
        UserRepository.getInstance().patchUser(uid(u), fields).toBlocking().first();
        return u;
    }

    /**
     * setup() runs create, start and resume, so the returned screen already has its form rows laid
     * out and clickable.
     */
    private static Activity conditions() {
        return Robolectric.buildActivity(SearchConditionActivity.class).setup().get();
    }

    @Test
    public void searchAndSayHello() throws Exception {
        // The seeded users differ from the first one in education, address or gender, and the
        // assertions below expect only part of them in the results, with the first one leading.
        user("13900000002", "Max", 1, "本科", "广东.深圳");
        user("13900000003", "Tom", 1, "硕士", "广东深圳");
        user("13900000004", "Leo", 1, "本科", "北京");
        user("13900000005", "Ann", 0, "本科", "广东深圳");
        // Signed in last, so the search runs as this user; imLogin is needed because saying hello
        // sends an IM message that is checked on the server below.
        JsonObject me = signIn(server.createUser("13900000001", "x", "Amy", 0));
        imLogin(me);
        Activity a = conditions();
        // Clicking the form row opens a dialog, and getLatestDialog returns it because no other
        // dialog has opened since.
        a.findViewById(R.id.education).findViewById(R.id.form_content).performClick();
        SingleWheelDialog education = (SingleWheelDialog) ShadowDialog.getLatestDialog();
        education.setValue("本科");
        education.findViewById(R.id.confirm).performClick();
        // The city dialog's two wheels are set by index before confirming, and the dialog is
        // looked up again each time, which works because nothing else opens in between.
        a.findViewById(R.id.city).findViewById(R.id.form_content).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_min)).setCurrentItem(20);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_max)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ((HeaderView) a.findViewById(R.id.header)).getRightTextView().performClick();
        // The header action starts the result screen, and its Intent is captured here instead of
        // being launched.
        Intent search = shadowOf(a).getNextStartedActivity();

        // Building the result screen from the captured Intent carries the chosen conditions
        // across.
        final Activity r = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        final RecyclerView list = r.findViewById(R.id.recyclerview);
        // Results arrive asynchronously, so the test waits for rows to be laid out before it reads
        // the adapter.
        await(() -> list.getChildCount() > 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Max", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The toast shows as soon as the click is handled, but the server check has to wait
        // because the IM send finishes later.
        list.getChildAt(0).findViewById(R.id.hello).performClick();
        assertEquals(r.getString(R.string.city_say_hellow_sucess), toast());
        await(() -> server.imSentBy(uid(me)).size() == 1);
        // Greeted within 24 h: the icon no longer sends.
        await(() -> !list.getChildAt(0).findViewById(R.id.hello).hasOnClickListeners());
        assertEquals(r.getString(R.string.city_say_hellow_sucess),
                ((TextView) list.getChildAt(0).findViewById(R.id.hello_text)).getText().toString());
        // Tapping the row itself opens the profile, and the User is passed as a serializable extra
        // under key_user.
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(r).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Max", ((User) profile.getSerializableExtra("key_user")).getNickname());
    }

    @Test
    public void closedResultsTakeNoLateAnswer() throws Exception {
        server.createUser("13900000021", "x", "Max", 1);
        signIn(server.createUser("13900000022", "x", "Amy", 0));
        // A Search with no conditions set is passed directly, so the first load needs no condition
        // screen.
        final ActivityController<SearchResultActivity> closed = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("key_search", new Search())).setup();
        final RecyclerView list = closed.get().findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() > 1);
        // Kept so identity can be checked later: a late answer that replaced the adapter would
        // fail assertSame.
        RecyclerView.Adapter shown = list.getAdapter();
        // Refreshed as a pull does, then closed before the answer is taken.
        awaitAnswered(() -> closed.get().onRefreshData());
        closed.pause().stop().destroy();
        // Idling the main looper delivers whatever was queued after destroy, which is the case
        // under test.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void sortAndVideoNeedVipForMen() {
        // Gender 1 is the restricted case; the second half repeats the steps with gender 0.
        signIn(server.createUser("13900000011", "x", "Bob", 1));
        Activity a = conditions();
        CompoundButton date = a.findViewById(R.id.sort_date);
        CompoundButton video = a.findViewById(R.id.video_switch);
        // Choosing distance is refused: the date option stays checked and the VIP tip dialog
        // shows.
        a.findViewById(R.id.sort_distance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(date.isChecked());
        assertEquals(a.getString(R.string.search_vip_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // The video switch is likewise turned back off after the click.
        video.performClick();
        assertFalse(video.isChecked());

        // A fresh condition screen is opened after the new sign-in so that it reads the new user.
        signIn(server.createUser("13900000012", "x", "Amy", 0));
        a = conditions();
        a.findViewById(R.id.sort_distance).performClick();
        assertTrue(((CompoundButton) a.findViewById(R.id.sort_distance)).isChecked());
    }

    /** Scrolls the min wheel to its second entry and back to its first, then picks the max entry. */
    private static void pick(CommonDialog dialog, int max) {
        WheelView min = dialog.findViewById(R.id.wheelview_min);
        // Moving the min wheel away and back fires its change handling, so the max wheel is
        // rebuilt for the lowest min before the max index is set.
        min.setCurrentItem(1);
        min.setCurrentItem(0);
        ((WheelView) dialog.findViewById(R.id.wheelview_max)).setCurrentItem(max);
    }

    @Test
    public void scopeDialogsWithoutAnyOptionOfferMaxesForTheLowestMin() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The false flag is the case under test; with the lowest min, max index 2 is expected to
        // read as 18-21.
        AgeScopeDialog age = new AgeScopeDialog(a, false);
        pick(age, 2);
        assertEquals("18-21", age.getValue());
        // setValue takes a range string, and getValue returns that same string.
        age.setValue("18-30");
        assertEquals("18-30", age.getValue());
        HeightScopeDialog height = new HeightScopeDialog(a, false);
        // For height, max index 10 with the lowest min is expected to read as 150-160.
        pick(height, 10);
        assertEquals("150-160", height.getValue());
    }
}
