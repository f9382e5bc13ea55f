// Stand-in for Mob ShareSDK's OnekeyShare, which no registry serves: hands on to Android's share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/** Collects what to share; {@link #show} opens the system chooser with an ACTION_SEND text intent. */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;

    /** The chooser has a single look. */
    public void setTheme(OnekeyShareTheme theme) {
    }

    /** The chooser is always a dialog. */
    public void setDialogMode() {
    }

    /** No platform sign-in is involved. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A text share carries no image. */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Opens the chooser with title, text and url (the url only when the text does not hold it yet). */
    public void show(Context context) {
        String link = url != null ? url : titleUrl;
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, text, text != null && link != null && text.contains(link) ? null : link}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
