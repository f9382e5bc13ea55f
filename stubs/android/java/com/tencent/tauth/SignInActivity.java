// Stand-in for the QQ sign-in screen, which no registry serves. There is no QQ account here: it
// signs in at once as this device (its ANDROID_ID as the openid) with a new access token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** Returns the sign-in result as the extras key_action, key_error_code and key_response (JSON). */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            response.put("openid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra("key_action", "action_login").putExtra("key_error_code", 0)
                .putExtra("key_response", response.toString()));
        finish();
    }
}
