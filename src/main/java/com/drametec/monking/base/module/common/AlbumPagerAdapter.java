/*
 * Shows a list of albums as swipeable pages, each page an inflated layout whose image view loads a
 * photo, or a still frame for a video, through Glide. Each page has a progress bar that is hidden
 * once the load ends either way, and its PhotoViewAttacher turns on zoom only after a successful
 * load. Taps on any page go to the single ItemTapListener given at construction.
 * notifyDataSetChanged and getItemPosition share a counter so that, after a refresh, existing
 * pages are reported as removed and rebuilt instead of kept.
 */
package com.drametec.monking.base.module.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallavex.lesscode.core.ViewLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.model.Album;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {

    /**
     * Callback fired from each page's PhotoViewAttacher tap; it is called without a null check, so
     * the listener passed to the constructor must not be null.
     */
    interface ItemTapListener {

        void onTap();

    }

    private Context context;
    private List<Album> albums;
    private int layoutId;
    private ItemTapListener listener;

    // Number of pages still to be reported as changed after notifyDataSetChanged
    private int pendingRefreshCount = 0;

    public AlbumPagerAdapter(Context context, List<Album> albums, int layoutId, ItemTapListener listener) {
        this.context = context;
        this.albums = albums;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list is read live, so callers that change it must call notifyDataSetChanged to keep
        // the pager in step.
        return albums.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page view itself as the page key, so identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        container.addView(view);
        Album album = albums.get(position);
        final ImageView imageView = ViewLess.$(view, R.id.img);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        // Zoom stays off while the image is loading and is enabled in onResourceReady.
        attacher.setZoomable(false);
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onTap();
            }
        });
        final ProgressBar progressBar = ViewLess.$(view, R.id.progress);

        // Videos are shown through a still frame instead of the video file
        String target_url = album.getPhoto_url();
        String picUrl = null;
        // Video URLs starting with the given prefix get their ".mp4" swapped for ".jpg"; all other
        // video URLs get a frame query suffix appended; photos load their URL unchanged.
        if (album.is_video()) {
            if (target_url.startsWith("http://videos.example")) {
                picUrl = target_url.replace(".mp4", ".jpg");
            } else {
                picUrl = target_url + "?vframe/jpg/offset/1/rotate/auto";
            }
        } else {
            picUrl = target_url;
        }

        Glide.with(context)
                .load(picUrl)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its default handling after this
                        // listener runs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Runs only after a successful load. After a failure, the
                        // setZoomable(false) set at creation stays.
                        attacher.setZoomable(true);
                        return false;
                    }
                }).into(imageView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
        ImageView imageView = ViewLess.$((View) o, R.id.img);
        // Clears the image so the removed page no longer holds the loaded picture.
        imageView.setImageBitmap(null);
    }

    @Override
    public int getItemPosition(Object o) {
        int position;
        // After a refresh, the next getCount() calls answer POSITION_NONE; with 4 albums, calls
        // one to four return POSITION_NONE and the fifth falls through to super, which returns
        // POSITION_UNCHANGED.
        if(pendingRefreshCount > 0) {
            pendingRefreshCount--;
            position = POSITION_NONE;
        } else {
            position = super.getItemPosition(o);
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms the counter before the pager queries item positions during
        // super.notifyDataSetChanged.
        pendingRefreshCount = getCount();
        super.notifyDataSetChanged();
    }
}
