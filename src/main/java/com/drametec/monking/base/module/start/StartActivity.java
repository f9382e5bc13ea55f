/*
 * Entry screen: it goes full screen, starts the analytics agent with the build's channel, and then
 * builds the start fragment and its presenter. It links the two both ways and shows the fragment,
 * which asks the presenter to load data and route onward once its view exists.
 */
package com.drametec.monking.base.module.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zallavex.lesscode.core.ActivityLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ChannelInfo;
import com.drametec.monking.base.core.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLess.$fullScreen(this);
        setContentView(R.layout.activity_start);

        initTcAgent();

        StartContract.StartView view = StartFragment.newInstance();
        StartContract.StartPresenter presenter = new StartPresenterImpl(view);
        // This must run before the fragment is shown, because onViewCreated calls
        // presenter.loadData and would hit a null presenter otherwise.
        view.setPresenter(presenter);

        replaceFragment(getSupportFragmentManager(), (Fragment) view);
    }

    private void initTcAgent() {
        TCAgent.LOG_ON = true;
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", ChannelInfo.getChannel());
        TCAgent.setReportUncaughtExceptions(true);
    }
}
