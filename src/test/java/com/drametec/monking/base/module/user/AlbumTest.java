/*
 * Exercises the album and avatar screens against the test server. Album photos are added through
 * the image picker's result or through UserRepository, then set as the avatar, viewed in the big
 * gallery and deleted, while avatars go through the clip screen. Each test starts from signIn,
 * drives the activity's onActivityResult by hand with a picked(64, 48) image, and checks the
 * server's user record and the session. The last test points uploads at a port with nothing
 * listening, to check that failures add no photo and set no new avatar.
 */
package com.drametec.monking.base.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.module.common.AvatarClipActivity;
import com.drametec.monking.base.module.common.ImageBigGalleryActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.view.HeaderView;
import com.drametec.monking.third.multi_image_selector.MultiImageSelectorActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumTest extends ServerTest {

    private static View cell(RecyclerView grid, int position) {
        // Robolectric runs no layout pass on its own, so the grid is measured and laid out at 480
        // by 800 before a child is read; this is repeated on each call so that items added since
        // then are bound.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // Position 0 is the add cell that opens the picker, and photos follow in the order they
        // were added, so position n holds photo n - 1.
        return grid.getChildAt(position);
    }

    private static JsonArray albums(long uid) {
        return server.user(uid).getAsJsonArray("albums");
    }

    private static AlbumListActivity openAlbum(long uid) throws Exception {
        AlbumListActivity a = Robolectric.buildActivity(AlbumListActivity.class,
                new Intent().putExtra("user_id", uid)).setup().get();
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        // The adapter may not be set right after setup, and cells read before it is set would be
        // missing.
        await(() -> grid.getAdapter() != null);
        return a;
    }

    @Test
    public void uploadAlbumPhoto() throws Exception {
        final long uid = signIn("13900000011", 0);
        AlbumListActivity a = openAlbum(uid);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        cell(grid, 0).performClick();
        assertEquals(MultiImageSelectorActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onActivityResult(Constant.REQUEST_CODE_IMAGE, Activity.RESULT_OK, picked(64, 48));
        // Two items: the add cell and the one uploaded photo.
        await(() -> grid.getAdapter().getItemCount() == 2);
        assertNotNull(uploaded(albums(uid).get(0).getAsJsonObject().get("photo_url").getAsString()));
    }

    @Test
    public void setPhotoAsAvatarThenViewAndDeleteIt() throws Exception {
        final long uid = signIn("13900000012", 0);
        UserRepository.getInstance().addAlbumPhoto(server.url() + "media/a.jpg").toBlocking().first();
        UserRepository.getInstance().addAlbumPhoto(server.url() + "media/b.jpg").toBlocking().first();
        AlbumListActivity a = openAlbum(uid);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        // Position 2 is b.jpg, the second photo; the first menu item makes it the avatar, after
        // which its cell shows the tag container while cell 1's stays hidden.
        cell(grid, 2).findViewById(R.id.photo).performClick();
        menu(0);
        await(() -> (server.url() + "media/b.jpg").equals(server.user(uid).get("avatar").getAsString()));
        await(() -> cell(grid, 2).findViewById(R.id.photo_tag_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.photo_tag_container).getVisibility());

        cell(grid, 2).findViewById(R.id.photo).performClick();
        menu(1);
        ImageBigGalleryActivity gallery = Robolectric.buildActivity(ImageBigGalleryActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The gallery opens on b.jpg, which is index 1 among the photos once the add cell is left
        // out.
        assertEquals(1, ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewpager)).getCurrentItem());
        ((HeaderView) gallery.findViewById(R.id.header)).getRightImageView().performClick();
        menu(0);
        await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(1, albums(uid).size());
        assertTrue(albums(uid).get(0).getAsJsonObject().get("photo_url").getAsString().endsWith("/a.jpg"));
    }

    @Test
    public void cropAndUploadAvatar() throws Exception {
        final long uid = signIn("13900000013", 0);
        UserAddPhotoActivity add = Robolectric.buildActivity(UserAddPhotoActivity.class).setup().get();
        add.findViewById(R.id.photo).performClick();
        assertEquals(MultiImageSelectorActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        add.onActivityResult(Constant.REQUEST_CODE_AVATAR, Activity.RESULT_OK, picked(64, 48));
        AvatarClipActivity clip = Robolectric.buildActivity(AvatarClipActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        clip.findViewById(R.id.ok).performClick();
        // Waiting for the clip screen to finish and then reading the server checks that the new
        // avatar was uploaded and also copied into the session user.
        await(clip::isFinishing);
        String avatar = server.user(uid).get("avatar").getAsString();
        assertNotNull(uploaded(avatar));
        assertEquals(avatar, UserSession.getUser().getAvatar());
        // The add screen is not finishing yet: it closes after a delay, so the main looper's clock
        // is moved a second ahead first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(add.isFinishing());
    }

    @Test
    public void failedUploadsAddNoPhotoAndSetNoAvatar() throws Exception {
        final long uid = signIn("13900000014", 0);
        // Nothing answers where uploads go: a network error.
        AppUrls.uploadHost = "127.0.0.1:1/upload";
        AlbumListActivity a = openAlbum(uid);
        a.onActivityResult(Constant.REQUEST_CODE_IMAGE, Activity.RESULT_OK, picked(64, 48));
        await(() -> toast() != null);
        assertEquals(a.getString(R.string.common_server_error), toast());
        assertEquals(0, albums(uid).size());

        String avatar = server.user(uid).get("avatar").getAsString();
        // The same picked image path, taken from the intent's select_result list, is fed straight
        // to the clip screen as key_source.
        String photo = picked(64, 48).getStringArrayListExtra("select_result").get(0);
        final AvatarClipActivity clip = Robolectric.buildActivity(AvatarClipActivity.class,
                new Intent().putExtra("key_source", photo)).setup().get();
        // Clears the album failure's toast so the wait below sees only the clip screen's own.
        ShadowToast.reset();
        clip.findViewById(R.id.ok).performClick();
        await(() -> toast() != null);
        assertEquals(clip.getString(R.string.common_server_error), toast());
        assertEquals(avatar, server.user(uid).get("avatar").getAsString());
        assertFalse(clip.isFinishing());
    }
}
