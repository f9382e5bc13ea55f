package com.drametec.monking.third.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drametec.monking.base.R;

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
 * under the DCIM and Pictures folders, newest first. With a maximum of one picture a tap returns
 * it at once; otherwise taps mark up to the maximum and the done button returns them.
 */
public class MultiImageSelectorActivity extends Activity implements AdapterView.OnItemClickListener {
    private int maxCount;
    private final List<File> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    private GridView gridView;
    private TextView doneView;
    private TextView emptyView;
    private ImageAdapter adapter;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mis_activity_image_selector);
        maxCount = Math.max(1, getIntent().getIntExtra(MultiImageSelector.EXTRA_MAX_COUNT, 9));

        gridView = (GridView) findViewById(R.id.mis_grid);
        doneView = (TextView) findViewById(R.id.mis_done);
        emptyView = (TextView) findViewById(R.id.mis_empty);
        findViewById(R.id.mis_back).setOnClickListener(v -> finish());
        doneView.setOnClickListener(v -> finishWith(selected));
        doneView.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);
        updateDone();

        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdownNow();
    }

    /** Lists the pictures off the main thread, then shows them. */
    private void loadImages() {
        executor.execute(() -> {
            final List<File> found = new ArrayList<>();
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            handler.post(() -> {
                if (isFinishing()) {
                    return;
                }
                images.clear();
                images.addAll(found);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    /** Adds the picture files under dir, skipping hidden folders such as .thumbnails. */
    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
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
        String path = images.get(position).getAbsolutePath();
        if (maxCount == 1) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        doneView.setText(getString(R.string.mis_done_count, selected.size(), maxCount));
        doneView.setEnabled(!selected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, new ArrayList<>(paths));
        setResult(RESULT_OK, data);
        finish();
    }

    /** Shows a thumbnail of about size px, decoded off the main thread and cached. */
    private void loadThumbnail(final ImageView view, final String path, final int size) {
        view.setTag(path);
        Bitmap cached = thumbnails.get(path);
        view.setImageBitmap(cached);
        if (cached != null || executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            final Bitmap bitmap = decode(path, size);
            handler.post(() -> {
                if (bitmap != null) {
                    thumbnails.put(path, bitmap);
                }
                if (path.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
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
            int size = gridView.getColumnWidth() > 0 ? gridView.getColumnWidth()
                    : getResources().getDisplayMetrics().widthPixels / 3;
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xFFDDDDDD);
                cell.addView(image, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(MultiImageSelectorActivity.this);
                mark.setTextColor(0xFFFFFFFF);
                mark.setGravity(Gravity.CENTER);
                mark.setBackgroundColor(0xFFDA574B);
                int markSize = Math.round(22 * getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(markSize, markSize,
                        Gravity.TOP | Gravity.RIGHT);
                markParams.setMargins(markSize / 4, markSize / 4, markSize / 4, markSize / 4);
                cell.addView(mark, markParams);
            }
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            String path = images.get(position).getAbsolutePath();
            loadThumbnail((ImageView) cell.getChildAt(0), path, size);
            TextView mark = (TextView) cell.getChildAt(1);
            int order = selected.indexOf(path);
            mark.setText(String.valueOf(order + 1));
            mark.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
