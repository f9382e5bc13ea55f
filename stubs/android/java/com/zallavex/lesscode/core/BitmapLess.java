/* Stand-in for the LessCode utility library (not served by any registry): BitmapLess. */
package com.zallavex.lesscode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap loading and saving. */
public class BitmapLess {

    /** Decodes the image at path scaled down to fit maxWidth x maxHeight; null if unreadable. */
    public static Bitmap $thumbnail(String path, int maxWidth, int maxHeight) {
        return $thumbnail(path, maxWidth, maxHeight, false);
    }

    /** As {@link #$thumbnail(String, int, int)}, turned upright by its EXIF orientation when autoRotate. */
    public static Bitmap $thumbnail(String path, int maxWidth, int maxHeight, boolean autoRotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int degrees = autoRotate ? degrees(path) : 0;
        // A quarter turn swaps which side the limits apply to.
        int w = degrees % 180 == 0 ? options.outWidth : options.outHeight;
        int h = degrees % 180 == 0 ? options.outHeight : options.outWidth;
        int sample = 1;
        while (w / (sample * 2) >= maxWidth && h / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        w = degrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        h = degrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
        if (scale >= 1f && degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Compresses the bitmap into a new .jpg file in the cache dir (the app always passes JPEG) and
     * returns its path.
     */
    public static String $save(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
            Context context) {
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("less_", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogLess.$e("save bitmap failed: %s", e);
            return null;
        }
    }

    private static int degrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
