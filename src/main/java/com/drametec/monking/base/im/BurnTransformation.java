/*
 * Glide transformation that returns a darkened copy of a picture by laying translucent black over
 * every pixel.
 */
package com.drametec.monking.base.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Darkens a burn-after-reading picture, which is only shown in full while it is pressed.
 */
public class BurnTransformation extends BitmapTransformation {

    public BurnTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Drawing needs a mutable ARGB_8888 copy; the input bitmap itself is left unchanged.
        Bitmap result = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        // Black at alpha 120 of 255 is blended over the whole copy, dimming it by about half.
        new Canvas(result).drawColor(Color.argb(120, 0, 0, 0));
        return result;
    }

    @Override
    public String getId() {
        return "BurnTransformation";
    }
}
