/*
 * Shows images full screen in a pager. The images come either from an album list passed in the
 * intent or from a single URL, and the pager starts at a given position. When opened as editable,
 * the header shows a title and a menu whose only action deletes the current photo on the server.
 * Otherwise the header is transparent, and a tap on an image closes the screen with the
 * shared-element transition. After a successful delete, the photo is removed from the same list
 * the adapter reads, album and user-edit events are posted, and the screen closes when no photos
 * remain.
 */
package com.drametec.monking.base.module.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;

import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.ResponseHandler;
import com.drametec.monking.base.core.BaseActivity;
import com.drametec.monking.base.event.user.UserEditEvent;
import com.drametec.monking.base.model.Album;
import com.drametec.monking.base.model.AlbumDeleteEvent;
import com.drametec.monking.base.repository.UserRepository;
import com.drametec.monking.base.repository.json.Data;
import com.drametec.monking.base.view.CustomToast;
import com.drametec.monking.base.view.FixedViewPager;
import com.drametec.monking.base.view.dialog.BottomDialog;
import com.drametec.monking.base.view.dialog.DialogButtonItem;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageBigGalleryActivity extends BaseActivity {

    /**
     * Backs the pager adapter; deleteAlbum removes entries from this very list by pager index, so
     * the two must stay the same object.
     */
    private ArrayList<Album> albums;
    /**
     * A new dialog is built on every menu tap; the delete callbacks dismiss whichever instance was
     * shown last.
     */
    private BottomDialog menuDialog;

    private FixedViewPager viewPager;
    private PagerAdapter adapter;

    private int position = 0;
    private String url;
    private boolean editable = false;

    /**
     * Tracks header visibility for tap toggling in editable mode; it starts false because the
     * header is shown at first.
     */
    private boolean headerHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_big_gallery);
        com.jaeger.library.StatusBarUtil.setColor(this, Color.BLACK, 0);

        albums = (ArrayList<Album>) getIntent().getSerializableExtra("album_list");
        url = getIntent().getStringExtra("album_url");
        position = getIntent().getIntExtra("album_position", 0);
        editable = getIntent().getBooleanExtra("album_editable", false);

        // a single url is shown as a one-item list
        if(!TextUtils.isEmpty(url)){
            Album album = new Album();
            album.setPhoto_url(url);

            albums = new ArrayList<>();
            albums.add(album);
        }

        if(!editable){
            setHeader("", false);
            header.setBgColor(Color.TRANSPARENT);
        }
        else{
            setHeader(getString(R.string.common_myablum), true);

            header.setRightImage(R.drawable.header_menu_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<DialogButtonItem> dialogButtonItemList = new ArrayList<>();
                    DialogButtonItem deleteBtnItem = new DialogButtonItem();
                    deleteBtnItem.setText(getString(R.string.common_deleteablum));
                    deleteBtnItem.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAlbum();
                        }
                    });

                    dialogButtonItemList.add(deleteBtnItem);

                    menuDialog = new BottomDialog(ImageBigGalleryActivity.this, dialogButtonItemList);
                    menuDialog.show();
                }
            });
        }

        viewPager = ViewLess.$(ImageBigGalleryActivity.this, R.id.viewpager);
        adapter = new AlbumPagerAdapter(ImageBigGalleryActivity.this,
                albums,
                R.layout.activity_image_big_gallery_item,
                new AlbumPagerAdapter.ItemTapListener() {
                    @Override
                    public void onTap() {
                        if(editable){
                            // Example: the first tap, with headerHidden false, sets the header to
                            // GONE and flips the flag to true; the next tap sets VISIBLE and flips
                            // it back.
                            header.setVisibility(headerHidden ? View.VISIBLE : View.GONE);
                            headerHidden = !headerHidden;
                        }
                        else{
                            android.support.v4.app.ActivityCompat.finishAfterTransition(ImageBigGalleryActivity.this);
                        }
                    }
                });

        viewPager.setAdapter(adapter);
        // Starts at album_position from the intent, or 0 when it is absent.
        viewPager.setCurrentItem(position);
    }

    private void deleteAlbum(){
        // The index is taken before the request, so the response removes the photo that was on
        // screen when delete was chosen.
        final int index = viewPager.getCurrentItem();
        int photoId = albums.get(index).getId();
        UserRepository.getInstance()
                .deleteAlbum(photoId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Data> bindToLifecycle())
                .subscribe(new Observer<Data>() {
                    @Override
                    public void onCompleted() {
                        // The menu is dismissed whether the request completes or fails.
                        menuDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        CustomToast.show(ImageBigGalleryActivity.this, getString(R.string.common_delete_error));
                        menuDialog.dismiss();
                    }

                    @Override
                    public void onNext(Data data) {
                        handleDeleteResponse(data);
                    }

                    public void handleDeleteResponse(Data data){
                        if(ResponseHandler.handleDataResponse(data, true)){
                            CustomToast.show(ImageBigGalleryActivity.this, getString(R.string.common_delete_sucess));

                            // The local entry is removed only after the server response passes the
                            // data check, so a rejected delete leaves the pager unchanged.
                            albums.remove(index);

                            // send event
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AlbumDeleteEvent());
                            com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new UserEditEvent());

                            // When the last photo is deleted, the screen closes instead of showing
                            // an empty pager.
                            if(albums.size()>0){
                                adapter.notifyDataSetChanged();
                            }
                            else{
                                finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back uses the same shared-element exit as a tap in non-editable mode.
        android.support.v4.app.ActivityCompat.finishAfterTransition(this);
    }

}
