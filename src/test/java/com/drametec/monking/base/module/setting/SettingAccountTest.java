/*
 * Exercises the account settings screens end to end against the shared test server: password
 * change, phone binding and rebinding, the block list, and feedback with an optional picture. Each
 * screen is filled by typing into fields and submitted with the header's right-hand action. The
 * test then waits for the screen to finish or for a toast, and checks server state through server
 * or UserRepository. Sign-in sets the session that both the screens and the repository calls use,
 * so every test signs in first. Two tests also cover the lifecycle: an answer that arrives after a
 * pause is still shown, while one that arrives after destroy is dropped.
 */
package com.drametec.monking.base.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.model.Block;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.third.multi_image_selector.MultiImageSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingAccountTest extends ServerTest {

    /** The header's right-hand action. */
    private static void action(Activity a) {
        // Every screen here submits through the view with id right_text, so this one lookup works
        // for all of them.
        a.findViewById(R.id.right_text).performClick();
    }

    @Test
    public void changePassword() throws Exception {
        // The server is given the hashed password, so the same hash is used when logging in again
        // at the end.
        JsonObject user = signIn(server.createUser("13800000031", hash("secret1"), "Fay", 0));
        PasswordUpdateActivity a = Robolectric.buildActivity(PasswordUpdateActivity.class).setup().get();
        // Checks that each password field has room for one line plus its padding; this fails if a
        // field collapses.
        for (int id : new int[]{R.id.password_old, R.id.password_new, R.id.password_new_confirm}) {
            TextView field = a.findViewById(id);
            // Tall enough for the text below the floating label's space, as it is drawn.
            assertTrue(field.getHeight() >= field.getPaddingTop() + field.getLineHeight() + field.getPaddingBottom());
        }
        // With only the old password typed, submitting is refused with the empty-password toast.
        type(a, R.id.password_old, "secret1");
        action(a);
        assertEquals(a.getString(R.string.password_empty), toast());
        type(a, R.id.password_new, "newpass1");
        // Mismatched new and confirm values give the differ toast, and the confirm field is then
        // retyped to match.
        type(a, R.id.password_new_confirm, "newpass2");
        action(a);
        assertEquals(a.getString(R.string.password_diff), toast());
        type(a, R.id.password_new_confirm, "newpass1");
        action(a);
        // Success is asynchronous: the screen finishes once the server answers.
        await(a::isFinishing);
        assertEquals(a.getString(R.string.password_modify_success), toast());
        // A password change issues a new token, and the session must carry it, otherwise later
        // calls would use the old one.
        String token = server.user(uid(user)).get("token").getAsString();
        assertNotEquals(user.get("token").getAsString(), token);
        assertEquals(token, UserSession.getToken());
        // Code 0 from a login with the new hash confirms that the server took the new password.
        assertEquals(0, UserRepository.getInstance().loginByPhone(0, "13800000031", hash("newpass1"))
                .toBlocking().first().getCode());
    }

    @Test
    public void bindPhoneThenChangeItWithOldPhonesCode() throws Exception {
        // Created with no phone, so binding is the first step.
        long uid = uid(signIn(server.createUser(null, hash("secret1"), "Gus", 1)));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.phone, "13800000032");
        bind.findViewById(R.id.request_validate_code).performClick();
        // The second argument tells the two captchas apart: 2 is the one used by the bind screen
        // and 3 the one used by the unbind screen below. The wait covers the code request reaching
        // the server.
        await(() -> server.lastCaptcha("13800000032", 2) != null);
        type(bind, R.id.validate_code, server.lastCaptcha("13800000032", 2));
        action(bind);
        await(bind::isFinishing);
        assertEquals(bind.getString(R.string.common_update_sucess), toast());
        assertEquals("13800000032", server.user(uid).get("username").getAsString());

        // Signing in again from the server's user record refreshes the session with the bound
        // phone, which the unbind screen then shows.
        signIn(server.user(uid));
        UnbindPhoneActivity unbind = Robolectric.buildActivity(UnbindPhoneActivity.class).setup().get();
        assertEquals("13800000032", ((TextView) unbind.findViewById(R.id.phone)).getText().toString());
        // Submitting with no code typed is refused with the code-error toast.
        action(unbind);
        assertEquals(unbind.getString(R.string.phone_verfycode_error), toast());
        unbind.findViewById(R.id.request_validate_code).performClick();
        await(() -> server.lastCaptcha("13800000032", 3) != null);
        type(unbind, R.id.code, server.lastCaptcha("13800000032", 3));
        action(unbind);
        // The new phone is then bound as above.
        assertEquals(BindPhoneActivity.class.getName(), awaitStarted(unbind).getComponent().getClassName());
        assertTrue(unbind.isFinishing());
    }

    @Test
    public void listBlockedUsersAndUnblockOne() throws Exception {
        signIn(server.createUser("13800000035", hash("secret1"), "Ida", 0));
        BlockActivity none = Robolectric.buildActivity(BlockActivity.class).setup().get();
        // With nothing blocked, the empty view shows its tip in its second child.
        ViewGroup empty = none.findViewById(R.id.emptyView);
        await(empty::isShown);
        assertEquals(none.getString(R.string.chat_block_list_empty_tips), ((TextView) empty.getChildAt(1)).getText().toString());

        for (String name : new String[]{"Kim", "Lee"}) {
            // Blocking goes through the repository as the signed-in user, and each call blocks
            // until it is done, so both entries exist before the list loads.
            UserRepository.getInstance().blockUser(uid(server.createUser(null, "", name, 1)))
                    .toBlocking().first();
        }
        BlockActivity a = Robolectric.buildActivity(BlockActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        await(() -> list.getLayoutManager().findViewByPosition(1) != null);
        View first = list.getLayoutManager().findViewByPosition(0);
        // The user blocked later is listed first.
        assertEquals("Lee", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The row count is taken before unblocking so the wait can look for exactly one fewer.
        int rows = list.getAdapter().getItemCount();
        first.findViewById(R.id.block_cancle).performClick();
        await(() -> list.getAdapter().getItemCount() == rows - 1);
        assertEquals(a.getString(R.string.chat_pop_cancel_block), toast());
        // Reads page 1 with page size 15 from the server to confirm that only the other user is
        // still blocked.
        List<Block> left = UserRepository.getInstance().getBlockList(1, 15).toBlocking().first().getData();
        assertEquals("Kim", left.get(0).getNickname());
        assertEquals(1, left.size());
    }

    @Test
    public void blockListLoadsAfterAPauseButNotAfterDestroy() throws Exception {
        signIn(server.createUser("13800000036", hash("secret1"), "Jay", 0));
        UserRepository.getInstance().blockUser(uid(server.createUser(null, "", "Max", 1))).toBlocking().first();
        // Built without setup so that awaitAnswered can wrap setup and return once the list
        // request has been answered.
        ActivityController<BlockActivity> paused = Robolectric.buildActivity(BlockActivity.class);
        awaitAnswered(paused::setup);
        // Pausing and resuming after the answer must not drop it, so the adapter still fills.
        paused.pause().resume();
        RecyclerView list = paused.get().findViewById(R.id.recyclerview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        ActivityController<BlockActivity> closed = Robolectric.buildActivity(BlockActivity.class);
        awaitAnswered(closed::setup);
        // Destroyed while the answer is waiting; idling the looper then delivers it, and a null
        // adapter shows that it was dropped.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) closed.get().findViewById(R.id.recyclerview)).getAdapter());
    }

    @Test
    public void sendFeedbackWithAndWithoutPicture() throws Exception {
        signIn(server.createUser("13800000034", hash("secret1"), "Hal", 0));
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(a, R.id.content, "slow");
        // The counter shows the typed length over a 500 limit; "slow" has 4 characters, which
        // gives 4/500.
        assertEquals("4/500", ((TextView) a.findViewById(R.id.tv_content_num)).getText().toString());
        action(a);
        await(a::isFinishing);
        assertEquals("slow", server.feedbacks().get(0).get("reason").getAsString());
        // With no picture added, the server receives the image field as JSON null.
        assertTrue(server.feedbacks().get(0).get("image").isJsonNull());

        a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.add_container).performClick();
        // The add area starts the image picker for a result, and the picked file is then delivered
        // back with picked(800, 1200).
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked(800, 1200));
        final FeedbackActivity feedback = a;
        // Waiting for the image view to show keeps the test from submitting before the picture is
        // in place.
        await(() -> feedback.findViewById(R.id.image).isShown());
        type(a, R.id.content, "see picture");
        action(a);
        await(a::isFinishing);
        // Feedbacks are read by index in the order they were sent: 0 without a picture, 1 with
        // one, and 2 after the failed upload.
        String image = server.feedbacks().get(1).get("image").getAsString();
        // The stored URL starts with the image CDN host and uploaded finds the file, so the
        // picture went through the upload host.
        assertTrue(image.startsWith(AppUrls.imageCdnHost));
        assertNotNull(uploaded(image));

        // The upload host can't be reached, as when the network drops: the picture is not sent.
        AppUrls.uploadHost = "127.0.0.1:1/upload";
        final FeedbackActivity failed = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        failed.findViewById(R.id.add_container).performClick();
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(800, 1200));
        await(() -> failed.getString(R.string.common_server_error).equals(toast()));
        // A failed upload leaves the image hidden, and the feedback can still be sent without it.
        assertFalse(failed.findViewById(R.id.image).isShown());
        type(failed, R.id.content, "no picture");
        action(failed);
        await(failed::isFinishing);
        assertTrue(server.feedbacks().get(2).get("image").isJsonNull());
    }
}
