/*
 * Shows one user's album photos in a three-column grid and, for the session user, handles adding
 * photos and setting the avatar. loadAlbums fetches the list: the first accepted result builds the
 * adapter on the albums list, and later results are diffed against it and copied into it in place.
 * For the owner, an add placeholder sits at index 0. Its picker result reaches onActivityResult,
 * then uploadPhoto, which gets a token, shrinks and uploads the image, registers its URL, then
 * reloads. Bus events reload the grid on deletion or close the screen; those subscriptions live
 * from onCreate to onDestroy.
 */
package com.drametec.monking.base.module.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zallavex.lesscode.core.AdapterLess;
import com.zallavex.lesscode.core.BitmapLess;
import com.zallavex.lesscode.core.DisplayLess;
import com.zallavex.lesscode.core.other.DividerItemDecoration;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserEditEvent;
import com.drametec.monking.base.event.user.UserFinishEvent;
import com.drametec.monking.base.general.ImageLoader;
import com.drametec.monking.base.model.Album;
import com.drametec.monking.base.model.AlbumDeleteEvent;
import com.drametec.monking.base.model.Qiniu;
import com.drametec.monking.base.model.QiniuBridge;
import com.drametec.monking.base.module.common.ImageBigGalleryActivity;
import com.drametec.monking.base.repository.SystemRepository;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.repository.json.ListData;
import com.drametec.monking.base.view.dialog.BottomDialog;
import com.drametec.monking.base.view.dialog.DialogButtonItem;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Grid of a user's album photos. When user_id matches the session user, an add tile, a
 * set-avatar/view menu and photo upload are shown; other users can only open the gallery.
 */
public class AlbumListActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter<AdapterLess.RecyclerViewHolder> adapter;

    /**
     * Owner of the shown album, taken from the user_id extra; it is 0 when the extra is missing.
     */
    private long userId;
    /**
     * Null until the first accepted load. After that, this same instance is handed to the adapter
     * and refilled in place, with the add placeholder first for the owner.
     */
    private List<Album> albums;
    /**
     * Holds the RxBus subscriptions so that onDestroy can release them together.
     */
    private CompositeSubscription subscriptions;
    /**
     * The menu currently shown; its item listeners dismiss it through this field, and each
     * showAlbumMenu call replaces it.
     */
    private BottomDialog actionDialog;
    /**
     * True only when user_id equals the session user; it enables the add tile, the photo menu and
     * the editable flag passed to the gallery.
     */
    private boolean isSelf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_album_list);

        setupViews();

        userId = getIntent().getLongExtra("user_id", 0L);

        // Compared once at creation, so isSelf does not follow a later change of session user.
        if (userId == UserSession.getUserId()) {
            isSelf = true;
        }

        initViews();

        loadAlbums();

        subscriptions = new CompositeSubscription();
        subscribeEvents();

    }

    private void initViews() {
        setHeader(getTitle().toString(), true);
        initLoadingDialog();

        recyclerView = ViewLess.$(this, R.id.recyclerview);
        // Three photos per row; the transparent decoration only adds 4 dp gaps between cells.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, 2, new ColorDrawable(Color.TRANSPARENT));
        decoration.setHeight(DisplayLess.$dp2px(4.0F));
        decoration.setWidth(DisplayLess.$dp2px(4.0F));
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Called on creation, after an album delete event, after a successful upload and after setting
     * the avatar; each call issues a fresh request.
     */
    private void loadAlbums() {
        Observable observable = UserRepository.getInstance().getAlbumsByUser(userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // Binding until DESTROY ends the request when the activity is destroyed, so a late
        // response is not delivered to a finished screen.
        observable = observable.compose(this.bindUntilEvent(ActivityEvent.DESTROY));

        observable.subscribe(new Observer<ListData<Album>>() {
            @Override
            public void onNext(ListData<Album> response) {
                handleAlbums(response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are reported through the shared handler, and this code leaves the grid
                // unchanged.
                ResponseHandler.handleNetworkError(e, false);
            }

            public void handleAlbums(ListData<Album> response) {
                // A rejected response leaves the list and adapter untouched; if it was the first
                // load, albums stays null and the next accepted load takes the first-load path.
                if (!ResponseHandler.handleListResponse(response, false)) {
                    return;
                }

                if (albums == null) {
                    albums = response.getData();
                    // The owner gets a leading placeholder item for adding photos
                    if (isSelf) {
                        Album album = new Album();
                        album.setIs_add(true);
                        albums.add(0, album);
                    }

                    setupAdapter();
                } else {
                    List<Album> albumList = response.getData();
                    // The new list gets the same placeholder so that both lists in the diff have
                    // the same shape and the add tile stays at index 0.
                    if (isSelf) {
                        Album album = new Album();
                        album.setIs_add(true);
                        albumList.add(0, album);
                    }

                    // The diff has to be computed before albums is cleared, because the callback
                    // reads the old list; clearing first would compare against an empty list.
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AlbumDiffCallback(albums, albumList));

                    // albums is refilled rather than replaced because the adapter was built on
                    // this instance, and the updates are dispatched only after the data matches
                    // the new list.
                    albums.clear();
                    albums.addAll(albumList);

                    diffResult.dispatchUpdatesTo(adapter);
                }
            }
        });
    }

    private void setupAdapter() {
        // Two item layouts are given: a photo tile and the add tile.
        adapter = AdapterLess.$recycler(this, albums, new int[]{R.layout.activity_user_album_list_item, R.layout.activity_user_album_list_item_add}, new AdapterLess.FullRecyclerCallBack<Album>() {

            @Override
            public void onBindViewHolder(int type, AdapterLess.RecyclerViewHolder holder, Album album) {
                if (album.is_add()) {
                    View addContainer = holder.$view(R.id.add_container);

                    // Listeners are set on every bind, so a recycled holder always carries the
                    // handler for its current item.
                    addContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            com.drametec.monking.third.multi_image_selector.MultiImageSelector selector =
                                    new com.drametec.monking.third.multi_image_selector.MultiImageSelector(AlbumListActivity.this);
                            // Request code REQUEST_CODE_IMAGE is matched in onActivityResult.
                            selector.single().start(AlbumListActivity.this, Constant.REQUEST_CODE_IMAGE);
                        }
                    });
                } else {
                    ImageView photo = holder.$view(R.id.photo);
                    View tagContainer = holder.$view(R.id.photo_tag_container);

                    // Loads a thumbnail of the photo URL into the tile.
                    ImageLoader.loadImageThumb(AlbumListActivity.this, photo, album.getPhoto_url());

                    photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSelf) {
                                // The owner gets a menu with set-avatar and view-large options;
                                // others go straight to the gallery.
                                showAlbumMenu(album);
                            } else {
                                openGallery(album);
                            }
                        }
                    });

                    // Visibility is set in both cases so that a recycled tile does not keep the
                    // tag from an earlier item.
                    tagContainer.setVisibility(album.getIs_main() == Constant.IS_MAIN_YES ? View.VISIBLE : View.GONE);
                }
            }

            // View type 1 is the add item, 0 a photo
            @Override
            public int getItemViewType(int position) {
                if (albums.get(position).is_add()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a two-entry bottom menu for one photo: set it as the avatar, or view it large. Each
     * entry performs its action and then dismisses the dialog held in actionDialog.
     */
    private void showAlbumMenu(final Album album) {
        List<DialogButtonItem> items = new ArrayList<>();

        DialogButtonItem setAvatarItem = new DialogButtonItem();
        setAvatarItem.setText(getString(R.string.user_setting_icon));
        setAvatarItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAvatar(album.getId(), album.getPhoto_url());
                actionDialog.dismiss();
            }
        });
        items.add(setAvatarItem);

        DialogButtonItem lookBig = new DialogButtonItem();
        lookBig.setText(getString(R.string.user_look_big_picture));
        lookBig.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery(album);
                actionDialog.dismiss();
            }
        });
        items.add(lookBig);

        actionDialog = new BottomDialog(this, items);
        actionDialog.show();
    }

    private void openGallery(Album album) {
        // Example: for the owner list [add, A, B, C], tapping B gives index 2; after the
        // placeholder is dropped, the gallery gets [A, B, C] with position 1. Other users' lists
        // have no placeholder, so the index passes through unchanged.
        int position = albums.indexOf(album);
        List<Album> list = new ArrayList<>();
        // The gallery gets a copy, so removing the placeholder does not alter the adapter's list.
        list.addAll(albums);

        // The add placeholder is not part of the gallery
        if (albums.get(0).is_add()) {
            list.remove(0);
            position--;
        }

        Intent intent = new Intent(this, ImageBigGalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("album_list", (ArrayList) list);
        bundle.putInt("album_position", position);
        bundle.putBoolean("album_editable", isSelf);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void subscribeEvents() {
        // A photo deleted from another screen triggers a full reload rather than a local removal.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(AlbumDeleteEvent.class, new Action1<AlbumDeleteEvent>() {
            @Override
            public void call(AlbumDeleteEvent albumDeleteEvent) {
                onAlbumDeleted(albumDeleteEvent);
            }

            public void onAlbumDeleted(AlbumDeleteEvent event) {
                loadAlbums();
            }
        }));

        // A UserFinishEvent on the bus closes this screen.
        subscriptions.add(com.zallavex.lesscode.rxbus.RxBus.subscribe(UserFinishEvent.class, new Action1<UserFinishEvent>() {
            @Override
            public void call(UserFinishEvent userFinishEvent) {
                onUserFinish(userFinishEvent);
            }

            public void onUserFinish(UserFinishEvent event) {
                finish();
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only the bus subscriptions; the album request is ended by its own DESTROY
        // binding.
        subscriptions.unsubscribe();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's own request code with RESULT_OK is handled, so cancelled picks are
        // ignored.
        if (requestCode == Constant.REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            //获取图片路径
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");

            // The picker runs in single mode, so only the first path is used; an empty or missing
            // list shows a toast instead.
            if (paths != null && paths.size() > 0) {
                // Lets the user dismiss the progress dialog while the upload runs.
                loadingDialog.setCancelable(true);

                uploadPhoto(paths.get(0));
            } else {
                showToast(getString(R.string.chat_no_select_photo));
            }
        }
    }

    private void uploadPhoto(final String path) {
        showLoadingMessage(getString(R.string.common_uploading));

        // Chain: request an upload token, shrink the image, upload it, then register the URL with
        // the server. A failure at any step skips the rest and ends in onError.
        SystemRepository.getInstance().getQiniuToken(2)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Data<Qiniu>, QiniuBridge>() {
                    @Override
                    public QiniuBridge call(Data<Qiniu> response) {
                        return toQiniuBridge(response);
                    }

                    // Scales and compresses the photo before upload
                    public QiniuBridge toQiniuBridge(Data<Qiniu> response) {
                        // Scales the picked image to fit the album size limits and saves it as
                        // JPEG at quality 90. This runs before the observeOn(mainThread) switch
                        // below, so this chain does not move the bitmap work onto the main thread.
                        Bitmap bitmap = BitmapLess.$thumbnail(path, Constant.UPLOAD_ALBUM_MAX_WIDTH, Constant.UPLOAD_ALBUM_MAX_HEIGHT, true);
                        String localPath = BitmapLess.$save(bitmap, Bitmap.CompressFormat.JPEG, 90, AlbumListActivity.this);
                        QiniuBridge bridge = new QiniuBridge();
                        bridge.setToken(response.getData().getQiniu_token());
                        bridge.setLocalPath(localPath);
                        // The width and height are those of the scaled bitmap; they feed the
                        // remote key built in the upload step.
                        bridge.setWidth(bitmap.getWidth());
                        bridge.setHeight(bitmap.getHeight());

                        return bridge;
                    }
                })
                .flatMap(new Func1<QiniuBridge, Observable<String>>() {
                    @Override
                    public Observable<String> call(QiniuBridge bridge) {
                        return toUploadObservable(bridge);
                    }

                    public Observable<String> toUploadObservable(final QiniuBridge bridge) {
                        // A new UploadManager is created for each upload.
                        final UploadManager uploadManager = new UploadManager(AppUrls.getUploadConfig());

                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                uploadImage(subscriber);
                            }

                            public void uploadImage(final Subscriber<? super String> subscriber) {
                                // Uploads the saved file under a key built from the image size,
                                // using the fetched token; the callback turns the result into a
                                // single emission or an error.
                                uploadManager.put(bridge.getLocalPath(), BizUtils.buildImagePath(bridge.getWidth(), bridge.getHeight()), bridge.getToken(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // A failed upload becomes onError carrying the service's
                                        // error text, which skips registering the album.
                                        if (!info.isOK()) {
                                            subscriber.onError(new Exception(info.error));
                                            return;
                                        }
                                        // The public URL is the CDN host followed by the uploaded
                                        // key; it is emitted once and then the stream completes.
                                        subscriber.onNext(AppUrls.imageCdnHost + key);
                                        subscriber.onCompleted();
                                    }
                                }, null);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<String, Observable<Data<Album>>>() {
                    @Override
                    public Observable<Data<Album>> call(String url) {
                        return saveAlbum(url);
                    }

                    public Observable<Data<Album>> saveAlbum(String url) {
                        // Registers the URL as a new album photo; the request runs on a new thread
                        // and its result returns on the main thread.
                        return UserRepository.getInstance().addAlbumPhoto(url)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Observer<Data<Album>>() {
                    @Override
                    public void onNext(Data<Album> response) {
                        handleAlbumSubmit(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading message is hidden here on failure; on success,
                        // handleAlbumSubmit hides it.
                        hideLoading();
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    public void handleAlbumSubmit(Data<Album> response) {
                        hideLoading();

                        if (ResponseHandler.handleDataResponse(response, true)) {
                            showToast(getString(R.string.common_submit_sucess));
                            // Posted after a successful add, as after setting the avatar, so
                            // subscribers elsewhere learn the user's album changed.
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserEditEvent());
                            // Reloads the grid so that the new photo appears through the diff
                            // path.
                            loadAlbums();
                        }
                    }
                });
    }

    /**
     * Sets the given album photo as the user's avatar by its id and URL; on an accepted response
     * the grid reloads and a UserEditEvent goes out.
     */
    private void setAvatar(final int id, String photoUrl) {
        UserRepository.getInstance().updateAvatar(id, photoUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onNext(Data response) {
                        handleAvatarResponse(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ResponseHandler.handleNetworkError(e, true);
                    }

                    public void handleAvatarResponse(Data response) {
                        if (ResponseHandler.handleDataResponse(response, true)) {
                            loadAlbums();
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserEditEvent());
                        }
                    }
                });
    }
}
