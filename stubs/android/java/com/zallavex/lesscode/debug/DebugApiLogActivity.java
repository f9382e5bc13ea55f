/* Stand-in for the LessCode debug library (not served by any registry): the API log screen. */
package com.zallavex.lesscode.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drametec.monking.base.R;

/** Shows one log text under its title; "copy" puts the log on the clipboard. */
public class DebugApiLogActivity extends AppCompatActivity {

    static final String EXTRA_TITLE = "title";
    static final String EXTRA_LOG = "log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_api_log);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        final String log = getIntent().getStringExtra(EXTRA_LOG);
        setTitle(title);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.log)).setText(log);
        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(title, log == null ? "" : log));
                Toast.makeText(DebugApiLogActivity.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
