/*
 * Lets the user report another user, identified by the "user_id" intent extra, with free text and
 * one optional image. Picking an image opens a single-image selector. The picked file is shrunk,
 * saved as a JPEG, uploaded to Qiniu with a token from SystemRepository, and the resulting CDN URL
 * is kept in imageUrl. Submitting sends userId, the text and imageUrl through UserRepository and
 * closes the screen on success. Because submitReport reads imageUrl when it is called, an image is
 * included only if its upload finished first.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zallavex.lesscode.core.BitmapLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.QiniuBridge;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.third.multi_image_selector.MultiImageSelector;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private View addContainer;
	private TextView addText;
	private ImageView imageView;
	/**
	 * Written by the Qiniu completion handler on a successful upload and read by submitReport; it
	 * stays null until an upload succeeds.
	 */
	private String imageUrl;

	//用户Id
	private long userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_report);
		setupViews();
		// Falls back to -1 when the extra is missing, and that value is passed unchanged to
		// reportUser.
		userId = getIntent().getLongExtra("user_id",-1);
		initViews();
	}

	private void initViews() {

		// The loading dialog must exist before submitReport or onActivityResult set its message.
		initLoadingDialog();
		setHeader(getTitle().toString(),true);
		header.setRightText(getString(R.string.common_submit), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitReport();
			}
		});

		contentEdit = ViewLess.$(this,R.id.content);

		addContainer = ViewLess.$(this,R.id.add_container);
		addText = ViewLess.$(this,R.id.add);
		imageView = ViewLess.$(this,R.id.image);

		addContainer.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}

	/**
	 * 提交举报	
	 */
	private void submitReport() {
		// The text is not checked for emptiness; an empty report is sent as is.
		String content = contentEdit.getText().toString();
		loadingDialog.setMessage(getString(R.string.comon_submiting));
		showLoading();
		// The request runs on a new thread and results arrive on the main thread; bindToLifecycle
		// ties delivery to the activity lifecycle.
		UserRepository.getInstance()
				.reportUser(userId,content,imageUrl)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(new Observer<Data>() {

					@Override
					public void onCompleted() {
						hideLoading();
					}

					@Override
					public void onError(Throwable throwable) {
						hideLoading();
						ResponseHandler.handleNetworkError(throwable, true);
					}

					@Override
					public void onNext(Data data) {
						handleResponse(data);
					}

					public void handleResponse(Data data) {

						// The screen closes only when handleDataResponse returns true; otherwise
						// it stays open so the user can resubmit.
						if (ResponseHandler.handleDataResponse(data, true)) {
							showToast(getString(R.string.common_submit_sucess));
							finish();
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Tapping the preview image reopens the selector, so a chosen picture can be replaced. A
		// new upload overwrites imageUrl.
		if (view == addContainer || view == imageView) {
			// Request code REQUEST_CODE_IMAGE must match the check in onActivityResult.
			new MultiImageSelector(this).single().start(this,Constant.REQUEST_CODE_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constant.REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {

			// Only the first path is used, because the selector was started in single mode.
			List<String> pathList = data.getStringArrayListExtra("select_result");
			if (null != pathList && pathList.size() > 0) {
				// While uploading, the dialog can be dismissed. This does not cancel the upload
				// chain.
				loadingDialog.setCancelable(true);
				loadingDialog.setMessage(getString(R.string.common_uploading));

				//上传图片
				uploadImage(pathList.get(0));
			}else{
				// A missing or empty result list only shows a toast, and no upload starts.
				CustomToast.show(this,getString(R.string.chat_no_select_photo));
			}
		}
	}

	private void uploadImage(final String imagePath) {
		showLoading();

		// The steps run as follows: fetch the token, compress and wrap the image (map), then
		// upload (flatMap), all on the new thread, with only the final callbacks moved to the main
		// thread.
		SystemRepository.getInstance()
				.getQiniuToken(2)
				.subscribeOn(Schedulers.newThread())
				.compose(bindToLifecycle())
				.map(new Func1<Data, QiniuBridge>() {
					@Override
					public QiniuBridge call(Data data) {
						//获取token信息，压缩图片，封装到Bridge
						return toQiniuBridge(data);
					}

					public QiniuBridge toQiniuBridge(Data<Qiniu> data) {
						// The width and height come from the thumbnail, not the original, so the
						// remote key built later reflects the size of the file actually uploaded.
						Bitmap bitmap = BitmapLess.$thumbnail(imagePath, Constant.UPLOAD_ALBUM_MAX_WIDTH,Constant.UPLOAD_ALBUM_MAX_HEIGHT);
						// The compressed copy at quality 90 is what gets uploaded; the original
						// imagePath is kept for the local preview.
						String localPath = BitmapLess.$save(bitmap, Bitmap.CompressFormat.JPEG, 90, ReportActivity.this);

						QiniuBridge qiniuBridge = new QiniuBridge();
						qiniuBridge.setToken(data.getData().getQiniu_token());
						qiniuBridge.setLocalPath(localPath);
						qiniuBridge.setWidth(bitmap.getWidth());
						qiniuBridge.setHeight(bitmap.getHeight());
						return qiniuBridge;
					}

				}).flatMap(new Func1<QiniuBridge, Observable<String>>() {
					@Override
					public Observable<String> call(QiniuBridge qiniuBridge) {
						return uploadToQiniu(qiniuBridge);
					}

					public Observable<String> uploadToQiniu(final QiniuBridge bridge) {
						final UploadManager uploadManager = new UploadManager(AppUrls.getUploadConfig());
						return Observable.create(new Observable.OnSubscribe<String>() {
							@Override
							public void call(Subscriber<? super String> subscriber) {
								upload(subscriber);
							}

							public void upload(final Subscriber<? super String> subscriber) {
								// The remote key is derived from the thumbnail's dimensions. The
								// trailing null means no upload options are passed.
								uploadManager.put(bridge.getLocalPath(),
										BizUtils.buildImagePath(bridge.getWidth(), bridge.getHeight()),
										bridge.getToken(),
										new UpCompletionHandler() {
											@Override
											public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
												// A failed upload ends the chain in onError with
												// Qiniu's error text, which hides the loading
												// dialog.
												if (!responseInfo.isOK()) {
													subscriber.onError(new Exception(responseInfo.error));
													return;
												}
												// imageUrl is set before onNext so that a later
												// submitReport includes it. For example, a returned
												// key k gives imageCdnHost + k.
												imageUrl = AppUrls.imageCdnHost + key;
												subscriber.onNext(imageUrl);
												subscriber.onCompleted();
											}
										}, null);
							}
						});

					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {
						hideLoading();
					}

					@Override
					public void onError(Throwable throwable) {
						hideLoading();
						ResponseHandler.handleNetworkError(throwable, true);
					}

					@Override
					public void onNext(String result) {
						this.handleUploadResult(result);
					}

					public void handleUploadResult(String result) {
						// The submit-success string is reused as the toast for a finished upload.
						showToast(getString(R.string.common_submit_sucess));
						addText.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);

						// The preview is loaded from the original file rather than the compressed
						// upload copy.
						ImageLoader.loadFile(ReportActivity.this,imageView,new File(imagePath));
					}
				});
	}

}
