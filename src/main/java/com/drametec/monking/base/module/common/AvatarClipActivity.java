/*
 * Lets the user crop a local image and upload the result as their avatar. onCreate reads the
 * source path from the intent, shows a scaled-down copy in the crop view and wires the two
 * buttons. Confirming saves the crop as a JPEG and starts uploadAvatar. That chain fetches an
 * upload token, rescales and re-saves the crop, uploads it, turns the returned key into an image
 * URL, and patches the user's avatar field. On success it posts an AvatarClipEvent carrying the
 * updated user and closes the screen; a loading dialog stays up from the start of the upload until
 * success or error.
 */
package com.drametec.monking.base.module.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zallavex.lesscode.core.BitmapLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.AvatarClipEvent;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.QiniuBridge;
import com.drametec.monking.base.model.User;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.lyft.android.scissors.CropView;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AvatarClipActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the file path of the image to crop.
     */
    private static final String KEY_SOURCE = "key_source";
    private String sourcePath;

    private CropView cropView;
    private Button confirmButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_avatar_clip);
        // Makes the status bar transparent over the image, with statusbar_help_view passed as the
        // view to offset.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, ViewLess.$(this, R.id.statusbar_help_view));

        sourcePath = getIntent().getStringExtra(KEY_SOURCE);

        // The loading dialog must exist before uploadAvatar sets its message, and initViews must
        // run before showLocalAvatar and bindClickListeners because both use the views it looks
        // up.
        initLoadingDialog();
        initViews();
        showLocalAvatar();
        bindClickListeners();
    }

    private void initViews() {
        cropView = ViewLess.$(this, R.id.crop_view);
        confirmButton = ViewLess.$(this, R.id.ok);
        cancelButton = ViewLess.$(this, R.id.cancel);
    }

    private void showLocalAvatar() {
        // Decodes the source scaled to fit within 1200 by 1600, so the crop view never gets a
        // full-resolution bitmap from here.
        Bitmap bitmap = BitmapLess.$thumbnail(sourcePath, 1200, 1600, true);
        cropView.setImageBitmap(bitmap);
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops on the main thread and writes the result as a JPEG at quality 90; the
                // returned path is the only input the upload chain needs.
                String clipPath = BitmapLess.$save(cropView.crop(), Bitmap.CompressFormat.JPEG, 90, AvatarClipActivity.this);
                uploadAvatar(clipPath);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void uploadAvatar(final String clipPath){
        LogLess.$d("local avatar:"+clipPath);

        loadingDialog.setMessage(getString(R.string.comon_submiting));
        showLoading();

        // Asks for an upload token, passing 2, on a new thread; the map and upload steps below
        // also run off the main thread because no observeOn comes before them.
        SystemRepository.getInstance()
                .getQiniuToken(2)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Data<Qiniu>, QiniuBridge>() {
                    @Override
                    public QiniuBridge call(Data<Qiniu> qiniuData) {
                        // The saved crop is decoded again, bounded by the upload maximum width and
                        // height, and saved once more; this smaller bitmap's width and height, not
                        // the crop's, go into the bridge and the object key.
                        Bitmap clipBitmap = BitmapLess.$thumbnail(clipPath,Constant.UPLOAD_ALBUM_MAX_WIDTH, Constant.UPLOAD_ALBUM_MAX_HEIGHT, true);
                        String compressPath =  BitmapLess.$save(clipBitmap,Bitmap.CompressFormat.JPEG, 90, AvatarClipActivity.this);

                        QiniuBridge qiniuBridge = new QiniuBridge();
                        qiniuBridge.setToken(qiniuData.getData().getQiniu_token());
                        qiniuBridge.setLocalPath(compressPath);
                        qiniuBridge.setWidth(clipBitmap.getWidth());
                        qiniuBridge.setHeight(clipBitmap.getHeight());

                        return qiniuBridge;
                    }
                })
                .flatMap(new Func1<QiniuBridge, Observable<String>>() {
                    @Override
                    public Observable<String> call(final QiniuBridge qiniuBridge) {
                        final UploadManager uploadManager = new UploadManager(AppUrls.getUploadConfig());

                        // Wraps the callback-style put in an Observable so the chain waits for the
                        // upload; a failed response becomes onError, which skips the patch step
                        // entirely.
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                // The storage key is built from the image width and height; the
                                // trailing null is the upload options argument.
                                uploadManager.put(qiniuBridge.getLocalPath(), BizUtils.buildImagePath(qiniuBridge.getWidth(), qiniuBridge.getHeight()), qiniuBridge.getToken(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        if (!info.isOK()) {
                                            subscriber.onError(new Exception(info.error));
                                            return;
                                        }
                                        // The public avatar URL is the CDN host with the key
                                        // reported by the upload joined directly to it.
                                        subscriber.onNext(AppUrls.imageCdnHost + key);
                                        subscriber.onCompleted();
                                    }
                                }, null);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<Data<User>>>() {
                    // The patch request runs on its own new thread and is delivered back on the
                    // main thread, so the subscriber below can touch the dialog, toast and
                    // activity.
                    @Override
                    public Observable<Data<User>> call(String avatarUrl) {
                        // Only the avatar field is sent, so the patch leaves the user's other
                        // fields as they are.
                        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
                        params.put("avatar",avatarUrl);

                        return UserRepository.getInstance()
                                .patchUser(UserSession.getUserId(), params)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Observer<Data<User>>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure at any stage (token, upload or patch) ends here; the dialog is
                        // hidden before the error is reported, and the screen stays open.
                        hideLoading();
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    @Override
                    public void onNext(Data<User> data) {
                        handleResult(data);
                    }

                    public void handleResult(Data<User> data){
                        hideLoading();
                        // The event is posted and the screen closed only when the response is
                        // judged successful; otherwise the dialog is hidden and the user stays on
                        // the crop screen.
                        if(ResponseHandler.handleDataResponse(data, true)){

                            showToast(getString(R.string.common_submit_sucess));

                            // send event
                            AvatarClipEvent avatarClipEvent = new AvatarClipEvent();
                            // Subscribers receive the user object returned by the patch, which
                            // already holds the new avatar URL.
                            avatarClipEvent.setUser(data.getData());
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(avatarClipEvent);

                            finish();
                        }
                    }
                });

    }
}
