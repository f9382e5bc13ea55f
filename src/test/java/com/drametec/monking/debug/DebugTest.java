/*
 * Robolectric tests of the debug tools against the test server. A long press on the settings'
 * about row leads to the API list; running its first entry must start a log screen and mark the
 * row OK. Outside debug mode, a request must post no MyDebugEvent on RxBus. SuActivity must show
 * session values and share exactly that text. Each test signs in its own user with a distinct
 * phone number.
 */
package com.drametec.monking.debug;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.general.SuActivity;
import com.drametec.monking.base.module.setting.SettingActivity;
import com.drametec.monking.base.repository.UserRepository;
import com.zallavex.lesscode.rxbus.RxBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugTest extends ServerTest {

    @Test
    public void runOneApiEntryAndSeeItsLog() throws Exception {
        signIn(server.createUser("13800000041", hash("secret1"), "Ivy", 0));
        // A long press on the settings' about row switches on debug mode and opens the screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about_container).performLongClick();
        // awaitStarted gives the intent the settings screen started, which then builds the debug
        // screen itself.
        MyDebugActivity a = Robolectric.buildActivity(MyDebugActivity.class, awaitStarted(settings)).setup().get();
        // The list is reached through the parent of the onekey view, not by id from the activity.
        RecyclerView apis = ((View) a.findViewById(R.id.onekey).getParent()).findViewById(R.id.recyclerview);
        // Rows are bound asynchronously, so the first is clicked only once it is laid out.
        await(() -> apis.getLayoutManager().findViewByPosition(0) != null);
        apis.getLayoutManager().findViewByPosition(0).performClick();
        Intent log = awaitStarted(a);
        assertEquals("From Network: Success", log.getStringExtra("title"));
        // The log must show a GET of common/dictionary on the API host.
        assertTrue(log.getStringExtra("log").contains("GET " + AppUrls.apiWebHost + "common/dictionary"));
        // The row's invoke label may change after the log screen starts, so it is waited for
        // separately.
        await(() -> "✓ OK".equals(((TextView) apis.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.invoke)).getText().toString()));
    }

    @Test
    public void requestsPostNoLogOutsideDebugMode() throws Exception {
        signIn(server.createUser("13800000043", hash("secret1"), "Kay", 0));
        final List<Object> logs = new ArrayList<>();
        // Subscribes before the request and unsubscribes only after the main looper idles, so an
        // event posted to the main thread would still be caught.
        Subscription s = RxBus.subscribe(MyDebugEvent.class, logs::add);
        UserRepository.getInstance().getHomeRadios().toBlocking().first();
        shadowOf(Looper.getMainLooper()).idle();
        s.unsubscribe();
        assertEquals(0, logs.size());
    }

    @Test
    public void diagnosticsShowAndSendSessionValues() throws Exception {
        String token = signIn(server.createUser("13800000042", hash("secret1"), "Jon", 1)).get("token").getAsString();
        SuActivity a = Robolectric.buildActivity(SuActivity.class).setup().get();
        String text = ((TextView) a.findViewById(R.id.content)).getText().toString();
        assertTrue(text.contains("token:" + token));
        assertTrue(text.contains("server api:" + AppUrls.apiWebHost));
        a.findViewById(R.id.right_text).performClick();
        // The started intent is the chooser; Intent.createChooser puts the wrapped ACTION_SEND in
        // EXTRA_INTENT, and it must carry exactly the shown text.
        Intent send = awaitStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
