/*
 * Builds a diagnostic text from build, channel, server-host, session and IM values and shows it in
 * the content TextView. The header's "Send" button shares that text through the system share
 * chooser.
 */
package com.drametec.monking.base.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.im.AppMessageClientHolder;
import com.drametec.monking.base.module.video.Contant;

public class SuActivity extends BaseActivity {
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_su);
        setHeader(getTitle().toString(), true);
        // The listener reads contentText only when clicked, after onCreate has assigned it and
        // filled in the text, so attaching it before the lookup below is fine.
        header.setRightText("Send", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, contentText.getText().toString());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser uses the activity title as its heading and lets the user pick any
                // app that accepts plain text.
                startActivity(Intent.createChooser(shareIntent, getTitle()));
            }
        });

        contentText = ViewLess.$(this, R.id.content);
        // StringBuilder.append writes a null value as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("market: ").append(ChannelInfo.getMarketName()).append("\n");
        sb.append("flavor: ").append(AppBuildInfo.umengChannel).append("\n");
        sb.append("build type: ").append(AppBuildInfo.channelName).append("\n");
        sb.append("debug: ").append(AppBuildInfo.debugMode).append("\n");
        sb.append("debug tag log: ").append(LogLess.DEBUG_TAG_LOG).append("\n");
        // From here on entries are separated by a blank line, unlike the single newlines above.
        sb.append("server:").append(AppUrls.userWebHost).append("\n\n");
        sb.append("server api:").append(AppUrls.apiWebHost).append("\n\n");
        sb.append("qiqiu domain:").append(AppUrls.audioHost).append("\n\n");
        sb.append("token:").append(UserSession.getToken()).append("\n\n");
        sb.append("push:").append(UserSession.getUser().getPush()).append("\n\n");
        sb.append("Custom-Agent:").append(ChannelInfo.getCustomAgent()).append("\n\n");
        sb.append("im:").append(AppMessageClientHolder.getClient().getCurrentUser()).append("\n\n");
        // Version code and name are fixed strings here, not read from the installed package, so
        // they stay the same whatever build is running.
        sb.append("\nversionCode: 48");
        sb.append("\nversionName: V2.0.3");
        sb.append("\nqupai token:" + Contant.accessToken);
        contentText.setText(sb);
    }
}
