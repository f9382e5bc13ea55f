/*
 * Previews a video described by a serialized VideoInfo extra, showing its thumbnail and a start
 * button until playback is prepared. Playback goes through a single-player manager, and player
 * callbacks switch the visibility of thumbnail, player and spinner. A local video is uploaded at
 * once: a storage token is fetched, the file is sent with the Qiniu UploadManager, and the
 * resulting URL is patched into the user's video field. The session user is then marked
 * VIDEO_STATE_ING with the returned last_video. Playback stops on pause, and the player is reset
 * on a new intent and on destroy.
 */
package com.drametec.monking.base.module.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.model.VideoInfo;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.video_player_manager.ui.SimpleMainThreadMediaPlayerListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoPreviewActivity extends BaseActivity {

	protected String title;
	protected boolean editMode;
	/**
	 * Read from the video_info extra; initViews dereferences it, so the starting intent must carry
	 * it.
	 */
	protected VideoInfo videoInfo;

	protected ImageView thumbnail;
	protected VideoPlayerView videoPlayer;
	protected ImageView startButton;

	protected ImageView progressView;
	protected Animation loadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_auth_result);
		// Runs before the extras are read; initViews then sets the header from them.
		setupViews();

		title = getIntent().getStringExtra("video_title");
		videoInfo = (VideoInfo) getIntent().getSerializableExtra("video_info");
		// Defaults to false, which leaves the header without its right-hand action.
		editMode = getIntent().getBooleanExtra("video_edit", false);
		initViews();
		initPlayer();
	}

	private void initViews() {
		initLoadingDialog();
		// Falls back to the activity's own title when video_title is missing or empty.
		setHeader(TextUtils.isEmpty(title) ? getTitle().toString() : title, true);

		if (editMode) {
			// In edit mode the right header text stops any playback and opens the video bridge
			// screen by a class name read from a string resource.
			header.setRightText(getString(R.string.common_swiper), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					videoPlayerManager.stopAnyPlayback();

					Intent intent = new Intent();
					intent.setClassName(getPackageName(), getString(R.string.class_activity_video_bridge));
					startActivity(intent);
				}
			});
		}
		thumbnail = ViewLess.$(this, R.id.thumbnail);
		videoPlayer = ViewLess.$(this, R.id.video_player);
		startButton = ViewLess.$(this, R.id.start);
		progressView = ViewLess.$(this, R.id.progress);

		//load thumbnail
		if (videoInfo.isLocal()) {
			// A local video is uploaded as soon as the screen opens, and its thumbnail is still
			// loaded through loadUrlImage.
			uploadVideo();
			ImageLoader.loadUrlImage(this, thumbnail, videoInfo.getThumbnail());
		} else {
			// Paths on the video host, image host or videos.example host use the VideoInfo
			// thumbnail. Any other path is read as a local file with .png appended, e.g.
			// /sdcard/clip.mp4 loads /sdcard/clip.mp4.png.
			if (videoInfo.getPath().startsWith(AppUrls.videoHost)
					|| videoInfo.getPath().startsWith(AppUrls.imageHost)
					|| videoInfo.getPath().startsWith("http://videos.example")) {
				ImageLoader.loadUrlImage(this, thumbnail, videoInfo.getThumbnail());
			} else {
				ImageLoader.loadFile(this, thumbnail, new File(videoInfo.getPath() + ".png"));
			}
		}
	}

	private void initPlayer() {
		//lisenter for video
		videoPlayer.addMediaPlayerListener(new SimpleMainThreadMediaPlayerListener() {
			@Override
			public void onVideoPreparedMainThread() {
				super.onVideoPreparedMainThread();
				showPlayer();
				hidePlayerLoading();
			}
			@Override
			public void onVideoCompletionMainThread() {
				super.onVideoCompletionMainThread();
				showThumbnail();
			}
			@Override
			public void onVideoStoppedMainThread() {
				super.onVideoStoppedMainThread();
				showThumbnail();
			}
			@Override
			public void onErrorMainThread(final int what, final int extra) {
				super.onErrorMainThread(what, extra);

				// post to refresh view
				videoPlayer.post(new Runnable() {
					@Override
					public void run() {
						hidePlayerLoading();
						showThumbnail();
					}
				});
			}
		});

		//start playing
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local paths go through Uri.parse and back to a string; remote paths are used as
				// they are.
				String videoPath = videoInfo.isLocal() ? Uri.parse(videoInfo.getPath()).toString() : videoInfo.getPath();
				videoPlayerManager.playNewVideo(null, videoPlayer, videoPath);
				// The start button is hidden at once, and the spinner stays until the prepared or
				// error callback hides it.
				startButton.setVisibility(View.GONE);
				//show loading on video view
				showPlayerLoading();
			}
		});
	}

	private void showPlayer() {
		videoPlayer.setVisibility(View.VISIBLE);
		// The thumbnail and start button are hidden 100 ms after the player becomes visible, so
		// for that moment both are shown together.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				thumbnail.setVisibility(View.GONE);
				startButton.setVisibility(View.GONE);
			}
		}, 100);
	}

	private void showThumbnail() {
		thumbnail.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.VISIBLE);
		videoPlayer.setVisibility(View.GONE);
	}

	/**
	 * show loading for video player view
	 */
	private void showPlayerLoading() {
		// The animation is reloaded on every call. Fill-after holds its last frame until
		// hidePlayerLoading clears it.
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.view_dialog_loading_progressbar);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setFillAfter(true);
		progressView.setVisibility(View.VISIBLE);

		if (loadingAnimation != null) {
			progressView.startAnimation(loadingAnimation);
		}
	}

	/**
	 * hide loading spinner
	 */
	private void hidePlayerLoading() {
		// Clearing the animation drops the fill-after frame before the view is hidden.
		progressView.clearAnimation();
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Chains three steps: fetch an upload token, upload the file and emit its URL, then patch the
	 * user's video field with that URL. Loading is shown here and hidden on completion or error.
	 */
	protected void uploadVideo() {
		showLoadingMessage(getString(R.string.common_uploading));
		SystemRepository.getInstance().getQiniuToken(4)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<Data<Qiniu>>bindToLifecycle())
				.flatMap(new Func1<Data<Qiniu>, Observable<String>>() {
					@Override
					public Observable<String> call(final Data<Qiniu> data) {
						Observable<String> observable = null;
						// Checks the token response with the false flag; on failure a toast is
						// shown and the loading dialog hidden here.
						if (ResponseHandler.handleDataResponse(data, false)) {
							final UploadManager uploader = new UploadManager(AppUrls.getUploadConfig());
							observable = Observable.create(new Observable.OnSubscribe<String>() {
								@Override
								public void call(final Subscriber<? super String> subscriber) {
									uploader.put(videoInfo.getPath(),
											BizUtils.buildVideoPath(videoInfo.getDuration()/1000000),
											data.getData().getQiniu_token(),
											new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										// A failed upload becomes an IOException carrying the
										// SDK's error text; it reaches onError, which hides the
										// loading dialog.
										if (!info.isOK()) {
											subscriber.onError(new IOException(info.error));
											return;
										}
										// The public URL is the video host followed by the
										// returned key.
										String url = AppUrls.videoHost + key;
										LogLess.$d("=========url:"+url);
										subscriber.onNext(url);
										subscriber.onCompleted();
									}
								}, null);
								}
							}).observeOn(AndroidSchedulers.mainThread());
						} else {
							showToast(getString(R.string.common_upload_error));
							hideLoading();
						}

						return observable;
					}
				})
				.flatMap(new Func1<String, Observable<Data<User>>>() {
					@Override
					public Observable<Data<User>> call(String url) {
						// Only the video field is put in the patch body.
						android.support.v4.util.ArrayMap<String, Object> user = new android.support.v4.util.ArrayMap<>();
						user.put("video", url);
						return UserRepository.getInstance().patchUser(UserSession.getUserId(), user)
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread());
					}
				})
				.subscribe(new Observer<Data<User>>() {
					@Override
					public void onCompleted() {
						hideLoading();
					}
					@Override
					public void onError(Throwable e) {
						hideLoading();
						ResponseHandler.handleNetworkError(e, true);
					}
					@Override
					public void onNext(Data<User> data) {
						handleSubmitResult(data);
					}
					private void handleSubmitResult(Data<User> data) {
						if (ResponseHandler.handleDataResponse(data, true)) {
							showToast(getString(R.string.common_submit_sucess));
							// Updating the cached session user means SettingFragment's
							// openLastVideo now picks last_video, because the state is
							// VIDEO_STATE_ING.
							UserSession.getUser().setVideo_state(Constant.VIDEO_STATE_ING);
							UserSession.getUser().setLast_video(data.getData().getLast_video());
						}
					}
				});
	}

	/**
	 * video manager
	 */
	private com.volokh.danylo.video_player_manager.manager.VideoPlayerManager<com.volokh.danylo.video_player_manager.meta.MetaData> videoPlayerManager =
			new com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager(new com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener() {
		@Override
		public void onPlayerItemChanged(com.volokh.danylo.video_player_manager.meta.MetaData id) {}
	});

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the video_info extra is reread, so title and editMode keep their values from the
		// first intent. initViews runs again, which uploads again if the new video is local.
		videoInfo = (VideoInfo) intent.getSerializableExtra("video_info");
		initViews();
		videoPlayerManager.resetMediaPlayer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback when the screen leaves the foreground; onDestroy also resets the media
		// player.
		videoPlayerManager.stopAnyPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoPlayerManager.resetMediaPlayer();
	}
}
