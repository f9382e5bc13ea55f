/*
 * Hosts the login screen. It installs a LoginFragment wired to its own LoginPresenter. It turns
 * login results that arrive in onActivityResult into QQRespEvent or WeiboRespEvent posts on RxBus.
 * It closes itself when a FinishLoginActivityEvent is posted, through a subscription held from
 * onCreate until onDestroy.
 */
package com.drametec.monking.base.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drametec.monking.base.R;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.FinishLoginActivityEvent;
import com.drametec.monking.base.event.user.QQRespEvent;
import com.drametec.monking.base.event.user.WeiboRespEvent;
import com.tencent.open.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupViews();
        LoginFragment loginFragment = LoginFragment.newInstance();
        // The fragment gets its presenter before it is added, and the presenter is given the
        // fragment as its view.
        loginFragment.setPresenter(new LoginPresenter(loginFragment));
        replaceFragment(getSupportFragmentManager(), loginFragment);

        // This must be created before subscribeLoginEvents, which adds to it.
        subscriptions = new CompositeSubscription();
        subscribeLoginEvents();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			String action = data.getStringExtra("key_action");
			String openid = data.getStringExtra("uid");

			// The "action_login" result is posted only when key_error_code is 0 (also the default
			// when absent) and key_response is present. If openid or access_token is missing from
			// the JSON, a JSONException is thrown and printed, and no event is posted.
			if ("action_login".equals(action)) {
				int errorCode = data.getIntExtra("key_error_code", 0);
				if (errorCode == 0) {
					String responseString = data.getStringExtra("key_response");
						if(responseString != null){
							try {
                                JSONObject res = Util.parseJson(responseString);
                                QQRespEvent qqRespEvent = new QQRespEvent();
                                qqRespEvent.setOpenid(res.getString("openid"));
                                qqRespEvent.setAccess_token(res.getString("access_token"));
                                com.zallavex.lesscode.rxbus.RxBus.getInstance().post(qqRespEvent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}
			}
			// This is checked independently of the action branch. Any OK result with a non-empty
			// uid extra posts a WeiboRespEvent carrying that uid and the access_token extra.
			if (!TextUtils.isEmpty(openid)) {
				WeiboRespEvent weiboRespEvent = new WeiboRespEvent();
				weiboRespEvent.setOpenid(openid);
				weiboRespEvent.setAccess_token(data.getStringExtra("access_token"));
                com.zallavex.lesscode.rxbus.RxBus.getInstance().post(weiboRespEvent);
			}
		}
	}

	private void subscribeLoginEvents() {
		subscriptions.add(
				com.zallavex.lesscode.rxbus.RxBus.subscribe(FinishLoginActivityEvent.class, new Action1<FinishLoginActivityEvent>() {
			@Override public void call(FinishLoginActivityEvent event) {
				onFinishLogin(event);
			}
			private void onFinishLogin(FinishLoginActivityEvent event){
				finish();
			}
		}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the RxBus subscription, so a later FinishLoginActivityEvent no longer reaches
		// this destroyed activity.
		subscriptions.unsubscribe();
	}
}
