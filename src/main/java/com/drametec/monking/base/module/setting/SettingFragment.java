/*
 * Settings screen where each tapped row opens a related screen or runs an action. onClick matches
 * the row by comparing the clicked view with the stored row fields. Views are looked up in
 * onCreateView and wired in onActivityCreated, which relies on that order. The sound switch reads
 * and writes UserSession directly. The update check first makes sure storage write permission is
 * granted, fetches version data off the main thread, then shows a dialog or toast on the main
 * thread. Cache clearing deletes on an I/O thread and reports back the same way, and both flows
 * are bound to the fragment lifecycle.
 */
package com.drametec.monking.base.module.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.bumptech.glide.Glide;
import com.zallavex.lesscode.core.FileLess;
import com.zallavex.lesscode.core.UpdateLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ActivityLauncher;
import com.drametec.monking.base.config.AppBuildInfo;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.core.BaseFragment;
import com.drametec.monking.base.model.Update;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.model.VideoInfo;
import com.drametec.monking.base.module.common.WebviewActivity;
import com.drametec.monking.base.module.login.InvitionActivity;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.dialog.CommonDialog;
import com.drametec.monking.debug.MyDebugActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

public class SettingFragment extends BaseFragment implements View.OnClickListener, SettingContract.SettingView {

	/**
	 * Supplied by setPresenter; the presenter contract declares no methods.
	 */
	private SettingContract.SettingPresenter presenter;

	private View phoneContainer;
	private View passwordContainer;
	private View authContainer;
	private View blockContainer;
	private SwitchCompat soundSwitch;
	private View clearContainer;
	private View updateContainer;
	private View helpContainer;
	private View feedbackContainer;
	private View aboutContainer;
	private View invitationContainer;
	private Button logoutButton;

	/**
	 * Factory with no arguments; the fragment reads no bundle extras.
	 */
	public static SettingFragment newInstance() {
		return new SettingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		// Creates the loading dialog that clearCache configures and shows, so it must exist before
		// any row can be tapped.
		initLoadingDialog();
		setHeaderTitle(view, R.string.title_activity_setting, true);

		// Each lookup result is kept in a field so onClick can identify the tapped row by
		// reference.
		phoneContainer = ViewLess.$(view, R.id.phone_container);
		passwordContainer = ViewLess.$(view, R.id.password_container);
		authContainer = ViewLess.$(view, R.id.auth_container);
		blockContainer = ViewLess.$(view, R.id.block_container);
		soundSwitch = ViewLess.$(view, R.id.sound);
		clearContainer = ViewLess.$(view, R.id.clear_container);
		updateContainer = ViewLess.$(view, R.id.update_container);
		helpContainer = ViewLess.$(view, R.id.help_container);
		feedbackContainer = ViewLess.$(view, R.id.feedback_container);
		invitationContainer = ViewLess.$(view, R.id.invition_container);
		aboutContainer = ViewLess.$(view, R.id.about_container);
		logoutButton = ViewLess.$(view, R.id.logout);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All rows share this fragment as listener; onClick tells them apart by identity.
		phoneContainer.setOnClickListener(this);
		passwordContainer.setOnClickListener(this);
		authContainer.setOnClickListener(this);
		blockContainer.setOnClickListener(this);
		clearContainer.setOnClickListener(this);
		updateContainer.setOnClickListener(this);
		helpContainer.setOnClickListener(this);
		feedbackContainer.setOnClickListener(this);
		invitationContainer.setOnClickListener(this);
		aboutContainer.setOnClickListener(this);

		// The saved state is applied before the listener is attached, so restoring it does not
		// write it back to UserSession.
		soundSwitch.setChecked(UserSession.getSoundSetting()==Constant.SOUND_TURN_ON);
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked maps to SOUND_TURN_ON and unchecked to SOUND_TURN_OFF, matching the
				// comparison used for the initial state.
				UserSession.setSoundSetting(isChecked?Constant.SOUND_TURN_ON:Constant.SOUND_TURN_OFF);
			}
		});

		logoutButton.setOnClickListener(this);

		// A long press on the about row switches the app into debug mode: it changes the Bugtags
		// invocation event, sets the global debug flag, rebuilds the logger with logging on and
		// opens the debug screen.
		aboutContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Bugtags.setInvocationEvent(2);
				AppBuildInfo.debugMode = true;
				com.zallavex.lesscode.core.$.getInstance().log(true, "app").build();
				Intent intent = new Intent(getActivity(), MyDebugActivity.class);
				startActivity(intent);
				// Returning true consumes the long press, so the ordinary click that opens the
				// about page does not also fire.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Does nothing when the session has no user; an empty username leads to binding a phone,
		// otherwise to unbinding it.
		if (v == phoneContainer) {
			User user = UserSession.getUser();
			if (user != null) {
				startActivity((TextUtils.isEmpty(user.getUsername())) ?
						new Intent(getActivity(), BindPhoneActivity.class) :
						new Intent(getActivity(), UnbindPhoneActivity.class));
			}
		} else if (v == passwordContainer) {
			startActivity(new Intent(getActivity(), PasswordUpdateActivity.class));
		} else if (v == authContainer) {
			// Goes to the user's stored video or, when there is none, to the video bridge screen.
			openLastVideo();
		} else if (v == blockContainer) {
			startActivity(new Intent(getActivity(), BlockActivity.class));
		} else if (v == clearContainer) {
			clearCache();
		} else if (v == updateContainer) {
			requestPermissionThenCheckUpdate();
		} else if (v == helpContainer) {
			Intent intent = new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("webview_url", AppUrls.getHelpUserUrl());
			intent.putExtra("webview_title", getString(R.string.setting_user_help));
			startActivity(intent);
		} else if (v == feedbackContainer) {
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
		} else if (v == invitationContainer) {
			Intent intent = new Intent(getActivity(), InvitionActivity.class);
			intent.putExtra("to_type", 0);
			startActivity(intent);
		} else if (v == aboutContainer) {
			// Unlike the help row, no webview_title extra is passed here.
			Intent intent = new Intent(getActivity(), WebviewActivity.class);
			intent.putExtra("webview_url", AppUrls.getAboutUrl());
			startActivity(intent);
		} else if (v == logoutButton) {
			// Logout needs confirmation; both buttons use the same red text and the dialog title
			// is hidden.
			final CommonDialog dialog = new CommonDialog(getActivity());
			dialog.setContent(getString(R.string.setting_exit_account_tips));
			dialog.setCancelText(getString(R.string.common_cancel));
			dialog.setConfirmText(getString(R.string.setting_exit_surn));
			dialog.setConfirmTextColor(Color.parseColor("#da574b"));
			dialog.setCancelTextColor(Color.parseColor("#da574b"));
			dialog.hideTitle();
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) getActivity()).logout();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	public LifecycleProvider<FragmentEvent> getLifecycleProvider() {
		// The fragment itself serves as the lifecycle provider that bindToLifecycle uses.
		return this;
	}

	@Override
	public void setPresenter(SettingContract.SettingPresenter presenter) {
		// Stores the presenter handed in by the code that wires view and presenter together.
		this.presenter = presenter;
	}

	/**
	 * Fetches update info on a new thread and handles it on the main thread. bindToLifecycle
	 * unsubscribes when the fragment reaches the lifecycle event opposite to the one at
	 * subscription, so later callbacks are not delivered.
	 */
	public void checkUpdate() {
		SystemRepository.getInstance().checkUpdate()
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.bindToLifecycle())
				.subscribe(new Observer<Data<Update>>() {
					@Override
					public void onCompleted() {}
					@Override
					public void onError(Throwable e) {
						hideLoading();
						ResponseHandler.handleNetworkError(e, true);
					}
					@Override
					public void onNext(Data<Update> data) {
						handleUpdate(data);
					}
					private void handleUpdate(Data<Update> data) {
						// A response without a payload counts as no new version.
						final Update update = data.getData();
						if (update == null) {
							CustomToast.show(getContext(), getString(R.string.version_no_new_version));
							return;
						}
						// The update dialog appears only when $hasUpdate accepts the server's version
						// code. Otherwise the same no-update toast as a null payload is shown.
						if (UpdateLess.$hasUpdate(update.getVercode())) {
							final CommonDialog dialog = new CommonDialog(getActivity());
							// The title is the new-version label followed by the server's version
							// name.
							dialog.setTitle(getString(R.string.version_newversion)+update.getVername());
							dialog.setContent(update.getLog());
							// The cancel button shows the confirm label, while the confirm button
							// shows the update label and starts the download.
							dialog.setCancelText(getString(R.string.common_confirm));
							dialog.setConfirmText(getString(R.string.common_update));
							dialog.setConfirmTextColor(Color.parseColor("#da574b"));
							dialog.setCancelTextColor(Color.parseColor("#da574b"));
							dialog.setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View dialogView) {
									// Downloads from the server's app URL, which is why storage
									// permission is requested before the check.
									UpdateLess.$download(getContext(), update.getApp_url());
									dialog.dismiss();
								}
							});
							dialog.show();
						} else {
							CustomToast.show(getContext(), getString(R.string.version_no_new_version));
						}
					}
				});
	}

	/**
	 * Storage write permission is checked first because the update download needs it. If it is
	 * already granted the check runs at once. Otherwise the check runs only after the user grants
	 * the request, and a denial shows a toast instead.
	 */
	private void requestPermissionThenCheckUpdate() {
		if (!RxPermissions.getInstance(getContext()).isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
			RxPermissions.getInstance(getContext()).request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean granted) {
					if (granted) {
						checkUpdate();
					} else {
						Toast.makeText(getContext(), "您的权限被拒绝，无法使用存储空间，无法下载最新版本。", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// A failure of the permission request itself is only printed; no check or
					// toast follows.
					throwable.printStackTrace();
				}
			});
			return;
		}

		checkUpdate();
	}

	/**
	 * Shows the loading dialog and deletes caches on an I/O thread. It then clears Glide's memory
	 * cache on the main thread and reports success. The dialog is hidden on completion, or after
	 * the error toast.
	 */
	public void clearCache() {
		loadingDialog.setMessage(getString(R.string.setting_clearing_cache));
		showLoading();

		Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(Subscriber<? super Boolean> subscriber) {
				clearCacheInBackground(subscriber);
			}

			public void clearCacheInBackground(Subscriber<? super Boolean> subscriber) {
				// Glide's disk cache must be cleared off the main thread, which is why this runs
				// inside an Observable subscribed on Schedulers.io.
				Glide.get(getContext()).clearDiskCache();
				FileLess.$del(getContext().getCacheDir());
				FileLess.$del(getContext().getExternalCacheDir());
				// Also removes the app's folder on external storage named after the package name,
				// passing the extra true argument to FileLess.$del as given.
				FileLess.$del(new File(Environment.getExternalStorageDirectory(), UserSession.getPackageName()), true);
				try {
					// Waits Constant.TIME_ONE_SECOND before reporting, so the loading dialog stays
					// up for that long even when deletion is instant. An interrupt only ends the
					// wait early.
					Thread.sleep(Constant.TIME_ONE_SECOND);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				subscriber.onNext(true);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.bindToLifecycle())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onCompleted() {
						hideLoading();
					}
					@Override
					public void onError(Throwable e) {
						CustomToast.show(getContext(), getString(R.string.setting_clear_cache_error));
						hideLoading();
					}
					@Override
					public void onNext(Boolean result) {
						handleClearResult(result);
					}
					public void handleClearResult(Boolean result) {
						// Glide's memory cache must be cleared on the main thread, so this happens
						// here after observeOn rather than in the background step.
						Glide.get(getContext()).clearMemory();
						CustomToast.show(getContext(), getString(R.string.setting_clear_cache_sucess));
					}
				});
	}

	/**
	 * Opens the user's stored video for review, or the video bridge screen when there is none.
	 * Does nothing without a session user.
	 */
	private void openLastVideo() {
		User user = UserSession.getUser();
		if (user == null) {
			return;
		}

		// While the video state is VIDEO_STATE_ING the newly submitted last_video is used,
		// otherwise the video field.
		String videoUrl = (user.getVideo_state() == Constant.VIDEO_STATE_ING) ?
				user.getLast_video() : user.getVideo();
		boolean hasVideo = !TextUtils.isEmpty(videoUrl);
		if (hasVideo) {
			//need startVideoAuthActivity
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setPath(videoUrl);
				// By default the thumbnail is the video URL plus a frame-grab query, e.g. clip.mp4
				// becomes clip.mp4?vframe/jpg/offset/1/rotate/auto. For the videos.example host,
				// every .mp4 in the URL is replaced by .jpg instead, e.g. clip.mp4 gives clip.jpg.
				videoInfo.setThumbnail(videoUrl + "?vframe/jpg/offset/1/rotate/auto");
				if (videoUrl.startsWith("http://videos.example")) {
					videoInfo.setThumbnail(videoUrl.replace(".mp4", ".jpg"));
				}
				videoInfo.setLocal(false);
				ActivityLauncher.startVideoAuthActivity(getContext(), videoInfo, true);
		} else {
			Intent intent = new Intent();
			// The bridge activity is started by a class name read from a string resource rather
			// than by a class reference.
			intent.setClassName(getContext().getPackageName(), getString(R.string.class_activity_video_bridge));
			startActivity(intent);
		}
	}

}
