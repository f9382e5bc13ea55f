/*
 * Shows one image whose URL and thumbnail size arrive as intent extras. The image view first takes
 * the thumbnail's size and a shared-element transition name, so the screen can open from a
 * thumbnail. Glide then loads the URL into it while a progress bar shows. On success, zoom is
 * enabled and the size is switched to match the parent. A tap or Back closes the screen through
 * finishAfterTransition.
 */
package com.drametec.monking.base.module.chat;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.drametec.monking.base.R;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pure Photo display
 */

public class PhotoActivity extends AppCompatActivity {
    /**
     * Each defaults to 0 when the extra is absent and is used only as the view's starting size
     * before the image loads.
     */
    private int thumbnailWidth;
    private int thumbnailHeight;
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher attacher;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        thumbnailWidth = getIntent().getIntExtra("extra_photo_thumbnail_width", 0);
        thumbnailHeight = getIntent().getIntExtra("extra_photo_thumbnail_height", 0);
        imageUrl = getIntent().getStringExtra("image_url");
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.image_iv);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = thumbnailHeight;
        layoutParams.width = thumbnailWidth;
        imageView.setLayoutParams(layoutParams);
        // The shared-element transition pairs views by this name, so the screen that launches this
        // one must give its view the same string.
        ViewCompat.setTransitionName(imageView, "shared_element_photo");
        loadImage();
    }

    private void loadImage() {
        attacher = new PhotoViewAttacher(imageView);
        // Zoom stays off until onResourceReady turns it on, so a failed load leaves the view
        // unzoomable.
        attacher.setZoomable(false);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override public void onViewTap(View view, float x, float y) {
                android.support.v4.app.ActivityCompat.finishAfterTransition(PhotoActivity.this);
            }
        });
        Glide.with(this).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                    boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide carry on with its default handling of the target
                // instead of treating the event as consumed.
                return false;
            }

            @Override public boolean onResourceReady(
                    GlideDrawable resource, String model, Target<GlideDrawable> target,
                    boolean fromCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                attacher.setZoomable(true);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                return false;
            }
        }).into(imageView);
    }

    /**
     * Closing through finishAfterTransition plays the shared-element transition in reverse rather
     * than ending abruptly.
     */
    @Override public void onBackPressed() {
        android.support.v4.app.ActivityCompat.finishAfterTransition(this);
    }
}
