/*
 * Glide transformation that resizes a chat picture by one factor, so its width-to-height ratio
 * holds. The screen density is read once, at construction.
 */
package com.drametec.monking.base.im;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales a chat picture, keeping its proportions, so its longer side is 160dp and its shorter side
 * at least 60dp.
 */
public class AutoSizeTransformation extends BitmapTransformation {

    private final float density;

    public AutoSizeTransformation(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // This factor brings the longer side to 160dp.
        float scale = 160 * density / Math.max(width, height);
        // A larger factor for the shorter side wins. At density 2, a 400x100 picture gives 0.8 and
        // then 1.2, so the result is 480x120.
        scale = Math.max(scale, 60 * density / Math.min(width, height));
        // Each side is clamped to at least one pixel, since a zero size is rejected.
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(toTransform, w, h, true);
    }

    @Override
    public String getId() {
        return "AutoSizeTransformation";
    }
}
