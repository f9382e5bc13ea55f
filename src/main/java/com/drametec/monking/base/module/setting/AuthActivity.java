/*
 * Shows the activity_setting_auth layout with a header that has a back action and uses the
 * activity title, and sets a click listener on its video container.
 */
package com.drametec.monking.base.module.setting;

import android.os.Bundle;
import android.view.View;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;

public class AuthActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auth);
        setupViews();
        initViews();
    }

    private void initViews() {
        setHeader(getTitle().toString(), true);
        ViewLess.$(this, R.id.video_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
