// Stand-in for the Tencent QQ Open SDK's Tencent class, which no registry serves; signs in to nothing remote.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** QQ sign-in entry point for one app id. */
public class Tencent {

    /** The request code the sign-in result comes back to the activity under. */
    private static final int REQUEST_LOGIN = 11101;

    public static Tencent createInstance(String appId, Context context) {
        // The appId and context are dropped here; the QQ SDK keeps the app id for its sign-in
        // calls.
        return new Tencent();
    }

    /**
     * Opens the sign-in screen for result; its result reaches activity's onActivityResult. The
     * listener is not called here: the app reads the result itself.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, SignInActivity.class), REQUEST_LOGIN);
    }
}
