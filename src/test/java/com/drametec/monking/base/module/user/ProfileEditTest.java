/*
 * Tests the profile editors against the test server: EditInfoActivity with its pop-up dialogs and
 * job picker, the tag editor EditGoodOrWantActivity, and the monologue editor EditHeartActivity.
 * Each test signs in and fills the form through the dialogs found by
 * ShadowDialog.getLatestDialog(). It saves with the header's right-hand text, then waits for the
 * screen to finish before reading the server's copy of the user and the session user. The last
 * test checks the length and word rules, where saving must leave both screens open.
 */
package com.drametec.monking.base.module.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.view.HeaderView;
import com.drametec.monking.base.view.form.DatePickerDialog;
import com.drametec.monking.base.view.form.SingleWheelDialog;
import com.drametec.monking.third.wheel.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditTest extends ServerTest {

    /**
     * The header's right-hand text is the save button on all of these screens.
     */
    private static void save(Activity a) {
        ((HeaderView) a.findViewById(R.id.header)).getRightTextView().performClick();
    }

    /**
     * Waits until the screen closes, as it does once saved (after a request, or at once when nothing
     * was changed); returns the server's copy of the user.
     */
    private static JsonObject awaitSaved(final Activity a, long uid) throws Exception {
        await(a::isFinishing);
        return server.user(uid);
    }

    @Test
    public void editAndSaveProfile() throws Exception {
        long uid = signIn("13900000001", 0);
        EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        // Nothing has been changed yet, so the screen closes at once with the save toast, without
        // any wait.
        save(a);
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.common_save_success), toast());

        a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        // Each form row opens its dialog from its form_content view, and the dialog's confirm
        // writes the value back into the form.
        a.findViewById(R.id.name).findViewById(R.id.form_content).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText(" Bella ");
        // The name was typed with spaces around it; the server's "Bella" below shows they are
        // trimmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        a.findViewById(R.id.height).findViewById(R.id.form_content).performClick();
        SingleWheelDialog heights = (SingleWheelDialog) ShadowDialog.getLatestDialog();
        heights.setValue("170");
        heights.findViewById(R.id.confirm).performClick();
        a.findViewById(R.id.addr).findViewById(R.id.form_content).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_min)).setCurrentItem(19);
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview_max)).setCurrentItem(1);
        // Items 19 and 1 of the two address wheels give the address checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        a.findViewById(R.id.age).findViewById(R.id.form_content).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).setDate(1990, 5, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        EditText heart = a.findViewById(R.id.heart);
        heart.setText("hello");
        // Five letters plus 46 is 51 characters: the text is refused, the box keeps "hello" and
        // the tips toast shows.
        heart.setText("hello" + new String(new char[46]).replace('\0', 'x'));
        assertEquals("hello", heart.getText().toString());
        assertEquals(a.getString(R.string.user_love_edit_tips), toast());
        save(a);
        JsonObject u = awaitSaved(a, uid);
        assertEquals("Bella", u.get("nickname").getAsString());
        assertEquals(170, u.get("height").getAsInt());
        assertEquals("hello", u.get("spoken").getAsString());
        assertEquals("广东深圳", u.get("address").getAsString());
        // The birthday is in seconds, and 31557600 is 365.25 × 86400, the seconds in an average
        // year, so integer division gives the years since 1970.
        assertEquals(1990, 1970 + u.get("birthday").getAsLong() / 31557600);
        assertEquals("Bella", UserSession.getUser().getNickname());
    }

    @Test
    public void savedTagAndLongMonologueOutliveTheEditors() throws Exception {
        long uid = signIn("13900000005", 0);
        String spoken = new String(new char[60]).replace('\0', 'x');
        android.support.v4.util.ArrayMap<String, Object> saved = new android.support.v4.util.ArrayMap<>();
        saved.put("spoken", spoken);
        saved.put("learn", "电影");
        // The 60-character monologue is longer than the 51 characters the edit box refused; it is
        // stored straight through UserRepository.patchUser and put in the session, as if saved
        // earlier.
        UserSession.setUser(UserRepository.getInstance().patchUser(uid, saved).toBlocking().first().getData());

        EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        a.findViewById(R.id.name).findViewById(R.id.form_content).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Bella");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        save(a);
        // Saving after only a name change keeps the stored monologue whole.
        assertEquals(spoken, awaitSaved(a, uid).get("spoken").getAsString());

        // "电影" is part of the entry "看电影", not an entry: it stays in the box, where it can go.
        EditGoodOrWantActivity tags = Robolectric.buildActivity(EditGoodOrWantActivity.class,
                new Intent().putExtra("key_tag_type", 1)).setup().get();
        assertEquals("电影", ((EditText) tags.findViewById(R.id.custom)).getText().toString());
    }

    @Test
    public void pickJob() throws Exception {
        long uid = signIn("13900000002", 0);
        EditInfoActivity a = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        a.findViewById(R.id.job_content).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        EditJobActivity jobs = Robolectric.buildActivity(EditJobActivity.class, pick).setup().get();
        TextView first = firstTag(jobs);
        String job = first.getText().toString();
        first.performClick();
        assertTrue(jobs.isFinishing());
        final TextView value = a.findViewById(R.id.job_value);
        // The picked job reaches the info screen asynchronously, after the job screen finishes, so
        // its text is awaited.
        await(() -> job.equals(value.getText().toString()));
        save(a);
        assertEquals(job, awaitSaved(a, uid).get("job").getAsString());
    }

    private static TextView firstTag(Activity a) {
        android.support.v7.widget.RecyclerView grid = a.findViewById(R.id.recyclerview);
        // Robolectric runs no layout pass, so the grid is measured and laid out at 480 by 800 to
        // bind its first cell.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        return grid.getChildAt(0).findViewById(R.id.tag_text);
    }

    @Test
    public void editTagsAndMonologue() throws Exception {
        long uid = signIn("13900000003", 0);
        EditGoodOrWantActivity tags = Robolectric.buildActivity(EditGoodOrWantActivity.class,
                new Intent().putExtra("key_tag_type", 1)).setup().get();
        TextView tag = firstTag(tags);
        tag.performClick();
        ((EditText) tags.findViewById(R.id.custom)).setText("钓鱼");
        save(tags);
        // Tag type 1 saves to learn: the custom text comes first, then the chosen tag, joined by a
        // comma.
        assertEquals("钓鱼," + tag.getText(), awaitSaved(tags, uid).get("learn").getAsString());
        assertEquals("钓鱼," + tag.getText(), UserSession.getUser().getLearn());

        EditHeartActivity heart = Robolectric.buildActivity(EditHeartActivity.class).setup().get();
        ((EditText) heart.findViewById(R.id.content)).setText("hi there");
        // The counter shows characters typed against the 140 allowed, and "hi there" is 8.
        assertEquals("8/140", ((TextView) heart.findViewById(R.id.count)).getText().toString());
        save(heart);
        assertEquals("hi there", awaitSaved(heart, uid).get("spoken").getAsString());
        assertEquals("hi there", UserSession.getUser().getSpoken());
    }

    @Test
    public void tagAndMonologueChecks() throws Exception {
        signIn("13900000004", 0);
        EditGoodOrWantActivity tags = Robolectric.buildActivity(EditGoodOrWantActivity.class,
                new Intent().putExtra("key_tag_type", 2)).setup().get();
        EditText custom = tags.findViewById(R.id.custom);
        custom.setText("abc");
        custom.setSelection(3);
        custom.getText().append(new String(new char[27]).replace('\0', 'x'));
        // 3 plus 27 would be 30 characters; the box keeps 29 and shows the length toast with 30 in
        // it.
        assertEquals(29, custom.length());
        assertEquals(tags.getString(R.string.user_edit_googat_length) + 30 + tags.getString(R.string.user_edit_font), toast());
        custom.setText("加我");
        save(tags);
        // Words the check rejects stop the save with the bad-word toast.
        assertEquals(tags.getString(R.string.toast_word_bad), toast());

        EditHeartActivity heart = Robolectric.buildActivity(EditHeartActivity.class).setup().get();
        save(heart);
        // An empty monologue is refused with its own toast.
        assertEquals(heart.getString(R.string.common_empty_cotent), toast());
        ((EditText) heart.findViewById(R.id.content)).setText("加我微信");
        save(heart);
        assertEquals(heart.getString(R.string.toast_word_bad), toast());
        assertFalse(tags.isFinishing() || heart.isFinishing());
    }
}
