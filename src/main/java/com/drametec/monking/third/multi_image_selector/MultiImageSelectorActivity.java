/*
 * Scans shared storage on one background thread, hands the sorted file list to the main thread and
 * shows it in a GridView through an inner adapter reading the images field. A tap puts the file's
 * absolute path in the result Intent and finishes; the back control finishes without setting a
 * result.
 */
package com.drametec.monking.third.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametec.monking.base.R;
import com.drametec.monking.base.general.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture picker screen started by MultiImageSelector: a grid of the jpg/jpeg/png/webp files
 * under the DCIM and Pictures folders, newest first. A tap on a picture returns it at once.
 */
public class MultiImageSelectorActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Read by the adapter and onItemClick, and replaced only inside the main-thread runnable in
     * loadImages, so both always see the same contents.
     */
    private final List<File> images = new ArrayList<>();

    private GridView gridView;
    private TextView emptyView;
    private ImageAdapter adapter;

    /**
     * One worker thread, so scans run one after another; it is stopped in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_image_selector);

        gridView = (GridView) findViewById(R.id.mis_grid);
        emptyView = (TextView) findViewById(R.id.mis_empty);
        findViewById(R.id.mis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued work and interrupts the worker; a scan already running still
        // finishes, which is why the result runnable checks isFinishing.
        executor.shutdownNow();
    }

    /** Lists the pictures off the main thread, then shows them. */
    private void loadImages() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<>();
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
                collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
                // Newest first: the comparison swaps a and b, so a file changed later sorts before
                // an older one.
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan can end after the user has left; the result is then dropped
                        // instead of updating the views of a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /** Adds the picture files under dir, skipping hidden folders such as .thumbnails. */
    private static void collect(File dir, List<File> out) {
        // listFiles gives null for a folder that does not exist or cannot be read, and a null dir
        // is checked too, so either case adds nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing with Locale.US makes IMG.JPG match and avoids locale-specific case
            // rules such as the Turkish dotless i.
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    collect(file, out);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp")) {
                out.add(file);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> result = new ArrayList<>();
        // position indexes images directly, matching the adapter, whose getCount and getItem read
        // the same list.
        result.add(images.get(position).getAbsolutePath());
        Intent data = new Intent();
        data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are square at the column width; before layout that width is 0, so a third of
            // the screen is used, for example 360px on a 1080px screen.
            int size = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth()
                    : getResources().getDisplayMetrics().widthPixels / 3;
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFDDDDDD);
            }
            // Layout params are set on reused views too, so a recycled cell picks up the current
            // size.
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ImageLoader.loadFileImage(MultiImageSelectorActivity.this, image, images.get(position));
            return image;
        }
    }
}
