package com.drametec.monking.debug;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.general.SuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DebugTest extends ServerTest {

    @Test
    public void runOneApiEntryAndSeeItsLog() throws Exception {
        signIn(server.createUser("13800000041", hash("secret1"), "Ivy", 0));
        MyDebugActivity a = Robolectric.buildActivity(MyDebugActivity.class).setup().get();
        RecyclerView apis = ((View) a.findViewById(R.id.onekey).getParent()).findViewById(R.id.recyclerview);
        await(() -> apis.getLayoutManager().findViewByPosition(0) != null);
        apis.getLayoutManager().findViewByPosition(0).performClick();
        Intent log = awaitStarted(a);
        assertEquals("From Network: Success", log.getStringExtra("title"));
        assertTrue(log.getStringExtra("log").contains("GET " + AppUrls.apiWebHost + "common/dictionary"));
        await(() -> "✓ OK".equals(((TextView) apis.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.invoke)).getText().toString()));
    }

    @Test
    public void diagnosticsShowAndSendSessionValues() throws Exception {
        String token = signIn(server.createUser("13800000042", hash("secret1"), "Jon", 1)).get("token").getAsString();
        SuActivity a = Robolectric.buildActivity(SuActivity.class).setup().get();
        String text = ((TextView) a.findViewById(R.id.content)).getText().toString();
        assertTrue(text.contains("token:" + token));
        assertTrue(text.contains("server api:" + AppUrls.apiWebHost));
        a.findViewById(R.id.right_text).performClick();
        Intent send = awaitStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
