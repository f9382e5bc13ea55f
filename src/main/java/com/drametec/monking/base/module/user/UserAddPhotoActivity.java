/*
 * Lets the user choose a new avatar. The radio button opens a single-image selector, and the
 * chosen path goes to AvatarClipActivity under "key_source". The cropped result does not come back
 * through onActivityResult; it arrives as an AvatarClipEvent on RxBus. The handler then copies the
 * avatar fields into the session user, redraws the avatar and schedules finish one second later.
 * The shared Handler holds that delayed finish, so the skip button and onDestroy can both cancel
 * it.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zallavex.lesscode.rxbus.RxBus;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseRecyclerActivity;
import com.drametec.monking.base.event.AvatarClipEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.module.common.AvatarClipActivity;
import com.drametec.monking.third.multi_image_selector.MultiImageSelector;

import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class UserAddPhotoActivity extends BaseRecyclerActivity implements View.OnClickListener {

	ImageView avatarView;
	RadioButton photoRadio;

	private CompositeSubscription subscriptions;
	/**
	 * Created on the main thread during construction, so posted runnables run on the main thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_addphoto_list);
		setupViews();
		initViews();
		setListeners();
		// Created before subscribeEvents adds to it; onDestroy unsubscribes every subscription it
		// holds.
		subscriptions = new CompositeSubscription();
		subscribeEvents();
	}

	private void initViews() {

		setHeader(getTitle().toString(),true);
		header.setRightTextColored(getString(R.string.common_skip), "#4b4b4b", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Drops a pending delayed finish so it does not fire after the user has already
				// skipped.
				handler.removeCallbacksAndMessages(null);
				finish();
			}
		});

		avatarView = ViewLess.$(this,R.id.avatar);
		photoRadio = ViewLess.$(this,R.id.photo);

	}

	private void setListeners() {
		photoRadio.setOnClickListener(this);
	}

	private void subscribeEvents() {
		subscriptions.add(RxBus.subscribe(AvatarClipEvent.class, new Action1<AvatarClipEvent>() {
			@Override
			public void call(AvatarClipEvent event) {
				handleAvatarClip(event);
			}

			public void handleAvatarClip(AvatarClipEvent clipEvent) {
				User user = clipEvent.getUser();
				User localUser = UserSession.getUser();

				// Only these three avatar fields are copied, and the shared session User is
				// changed in place, so other screens reading UserSession see the update.
				localUser.setLast_avatar(user.getLast_avatar());
				localUser.setAvatar(user.getAvatar());
				localUser.setAvatar_state(user.getAvatar_state());

				refreshAvatar();

				// The one-second delay keeps the refreshed avatar on screen briefly before the screen
				// closes.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},Constant.TIME_ONE_SECOND);
			}
		}));
	}

	@Override
	public void onClick(View view) {
		if (view == photoRadio) {
			// Request code REQUEST_CODE_AVATAR must match the check in onActivityResult.
			new MultiImageSelector(this).single().start(this, Constant.REQUEST_CODE_AVATAR);
		}
	}

	/**
	 * 刷新头像
	 */
	private void refreshAvatar() {
		User user = UserSession.getUser();
		// While avatar_state equals AVATAR_STATE_ING, the previous last_avatar is shown instead of
		// avatar; gender is passed along with either URL.
		if (user.getAvatar_state() == Constant.AVATAR_STATE_ING) {
			ImageLoader.loadAvatar(this,avatarView,user.getLast_avatar(),user.getGender());
		}else {
			ImageLoader.loadAvatar(this,avatarView,user.getAvatar(),user.getGender());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {

			List<String> pathList = data.getStringArrayListExtra("select_result");
			if (null != pathList && pathList.size() > 0) {
				//打开头像裁剪界面
				startAvatarClip(pathList.get(0));
			}else{
				// A missing or empty result list shows a toast and does not open the cropper.
				showToast(getString(R.string.chat_no_select_photo));
			}
		}
	}

	private void startAvatarClip(String fromPath) {
		Intent intent = new Intent(this,AvatarClipActivity.class);
		intent.putExtra("key_source",fromPath);
		// Started without a request code because the crop result is delivered through
		// AvatarClipEvent.
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels a finish still pending from the clip handler after the activity is already
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		subscriptions.unsubscribe();
	}
}
