/*
 * Lets the user type feedback text, attach one picture if they want, and send both to the server.
 * Picking a picture goes through MultiImageSelector and onActivityResult into uploadImage. That
 * method fetches an upload token, shrinks the picture and saves it as a JPEG, uploads it, and
 * stores the resulting CDN URL in uploadedUrl. The header's submit action later reads that field
 * together with the text and hands both to SystemRepository.submitFeedback. Both network chains
 * are bound to the activity lifecycle and share the loading dialog created in initViews, which
 * must run before either can show it.
 */
package com.drametec.monking.base.module.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zallavex.lesscode.core.ActivityLess;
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
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.third.multi_image_selector.MultiImageSelector;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private TextView contentNumText;

    /**
     * addContainer and imageView both open the picker; after a successful upload addText is hidden
     * and imageView shows the preview.
     */
    private View addContainer;
    private TextView addText;
    private ImageView imageView;

    /**
     * Set only by the upload callback. It stays null until an upload succeeds and is overwritten
     * when another image is uploaded; submit passes it through as is.
     */
    private String uploadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        setupViews();
        ActivityLess.$optimizeBackgroundOverdraw(this);
        // initViews has to run before initTextWatcher, because the watcher is attached to
        // contentInput, which initViews looks up.
        initViews();
        initTextWatcher();
    }

    private void initViews() {
        // Creates loadingDialog first; submit and onActivityResult both set its message before
        // showing it.
        initLoadingDialog();

        setHeader(getTitle().toString(), true);
        // Tapping the header's right text is the only path in this class that sends the feedback.
        header.setRightText(getString(R.string.common_submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        contentInput = ViewLess.$(this, R.id.content);
        contentNumText = ViewLess.$(this, R.id.tv_content_num);

        addContainer = ViewLess.$(this, R.id.add_container);
        addText = ViewLess.$(this, R.id.add);
        imageView = ViewLess.$(this, R.id.image);

        addContainer.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    private void initTextWatcher() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against a fixed 500, so typing "hello" gives "5/500";
                // it only reports the count and never trims the text.
                contentNumText.setText(contentInput.getText().toString().length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void submit() {
        // The text is sent as typed, with no emptiness check here, and uploadedUrl is null when no
        // picture has been uploaded yet.
        String content = contentInput.getText().toString();
        loadingDialog.setMessage(getString(R.string.common_uploading));
        showLoading();
        // The request runs on a new thread and results come back on the main thread;
        // bindToLifecycle drops them if the activity goes away first.
        SystemRepository.getInstance().submitFeedback(content, uploadedUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object data) {
                        handleResult((Data) data);
                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted follows the single onNext, so the dialog closes after the
                        // result has already been handled.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ResponseHandler.handleNetworkError(e, true);
                    }


                    public void handleResult(Data data) {
                        // Only when handleDataResponse accepts the response does the screen show a
                        // success toast and close; otherwise it stays open with the text intact
                        // for another try.
                        if (ResponseHandler.handleDataResponse(data, true)) {
                            showToast(getString(R.string.common_submit_sucess));
                            finish();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Tapping either the empty slot or an existing preview opens the picker again in single
        // mode, so a new pick replaces the earlier picture.
        if (v == addContainer || v == imageView) {
            // REQUEST_CODE_IMAGE is the request code checked in onActivityResult
            new MultiImageSelector(this).single().start(this, Constant.REQUEST_CODE_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or a cancelled pick are ignored, leaving any earlier
        // upload in place.
        if (requestCode == Constant.REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            // select_result holds the chosen file paths; in single mode only the first one is
            // used.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            if (pathList != null && pathList.size() > 0) {
                // The dialog is made cancelable and given the submitting message here, before
                // uploadImage shows it.
                loadingDialog.setCancelable(true);
                loadingDialog.setMessage(getString(R.string.comon_submiting));
                String path = pathList.get(0);
                uploadImage(path);
            } else {
                CustomToast.show(this, getString(R.string.chat_no_select_photo));
            }
        }
    }

    private void uploadImage(final String path) {
        showLoading();
        // The steps run in order: token, local thumbnail, upload, preview. Any error along the way
        // ends the chain in onError, which hides the dialog.
        SystemRepository.getInstance().getQiniuToken(2)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .map(new Func1<Data, QiniuBridge>() {
                    @Override
                    public QiniuBridge call(Data data) {
                        return buildBridge(data);
                    }

                    public QiniuBridge buildBridge(Data<Qiniu> data) {
                        // The picture is scaled to fit the upload maximum width and height, then
                        // saved as a JPEG at quality 90. The bridge records the saved file's path
                        // and the scaled bitmap's size, not the original's.
                        Bitmap bitmap = BitmapLess.$thumbnail(path, Constant.UPLOAD_ALBUM_MAX_WIDTH, Constant.UPLOAD_ALBUM_MAX_HEIGHT);
                        String localPath = BitmapLess.$save(bitmap, Bitmap.CompressFormat.JPEG, 90, FeedbackActivity.this);
                        QiniuBridge bridge = new QiniuBridge();
                        bridge.setToken(data.getData().getQiniu_token());
                        bridge.setLocalPath(localPath);
                        bridge.setWidth(bitmap.getWidth());
                        bridge.setHeight(bitmap.getHeight());
                        return bridge;
                    }
                })
                .flatMap(new Func1<QiniuBridge, Observable<String>>() {
                    @Override
                    public Observable<String> call(QiniuBridge bridge) {
                        return createUploadObservable(bridge);
                    }

                    public Observable<String> createUploadObservable(final QiniuBridge bridge) {
                        // A new UploadManager is built for each upload, using the app's upload
                        // configuration.
                        final UploadManager uploader = new UploadManager(AppUrls.getUploadConfig());
                        // Observable.create turns the callback-based put into a stream that emits
                        // the final URL once, so flatMap can pass it on to the observer.
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                upload(subscriber);
                            }

                            public void upload(final Subscriber<? super String> subscriber) {
                                // The object key comes from BizUtils.buildImagePath using the
                                // scaled width and height; the key reported back in the callback
                                // is what forms the URL.
                                uploader.put(bridge.getLocalPath(), BizUtils.buildImagePath(bridge.getWidth(), bridge.getHeight()), bridge.getToken(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // A failed response becomes an IOException carrying the
                                        // SDK's error text, which reaches onError below.
                                        if (!info.isOK()) {
                                            subscriber.onError(new IOException(info.error));
                                            return;
                                        }
                                        // The field is set before emitting, so submit sees the URL
                                        // even if the observer below has already been
                                        // unsubscribed. Each successful upload emits once and then
                                        // completes.
                                        uploadedUrl = AppUrls.imageCdnHost + key;
                                        subscriber.onNext(uploadedUrl);
                                        subscriber.onCompleted();
                                    }
                                }, null);
                            }
                        }).observeOn(AndroidSchedulers.mainThread());
                    }
                }).subscribe(new Observer() {
                    @Override
                    public void onNext(Object data) {
                        showUploaded((String) data);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    public void showUploaded(String url) {
                        // The preview is loaded from the picked file's original path rather than
                        // from the compressed copy that was uploaded.
                        showToast(getString(R.string.common_submit_sucess));
                        addText.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        ImageLoader.loadFileImage(FeedbackActivity.this, imageView, new File(path));
                    }
                });
    }
}
