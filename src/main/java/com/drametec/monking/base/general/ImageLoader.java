package com.drametec.monking.base.general;

import static com.drametec.monking.base.R.drawable.app_gift_loading;
import static com.drametec.monking.base.R.drawable.app_image_loading;
import static com.drametec.monking.base.R.drawable.avatar_female_default;
import static com.drametec.monking.base.R.drawable.avatar_male_default;
import static com.drametec.monking.base.R.drawable.chat_item_received_bg_normal;
import static com.drametec.monking.base.R.drawable.chat_item_sent_bg_normal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.h.d_2;
import com.zallavex.lesscode.core.h;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.im.AutoSizeTransformation;
import com.drametec.monking.base.im.BurnTransformation;

import java.io.File;

/**
 * Static helpers that build image requests. Most URL sources are first rewritten by thumbnailUrl.
 * loadGift and loadUrlImage pass the URL unchanged.
 */
public class ImageLoader {

    /**
     * Null or empty input becomes "". Only URLs containing imageCdnHost and not "vframe" are
     * rewritten. For example, "X" with size 240 becomes "X?imageMogr2/thumbnail/240x/format/webp".
     * All other URLs are returned unchanged.
     */
    public static String thumbnailUrl(String url, int sizeInDp) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            if (url.contains(AppUrls.imageCdnHost) && !url.contains("vframe")) {
                StringBuilder sb = new StringBuilder(url + "?imageMogr2/thumbnail/");

                sb.append(sizeInDp);
                sb.append("x");
                appendWebpFormat(sb);
                url = sb.toString();
            }
        }
        return url;
    }

    private static void appendWebpFormat(StringBuilder sb) {
        // Below API 14 the rewritten URL ends right after the size.
        if (Build.VERSION.SDK_INT >= 14) {
            sb.append("/format/webp");
        }
    }

    private static com.bumptech.glide.c_2 requestFromUrl(Context context, String url) {
        return Glide.b(context).a(url);
    }

    private static com.bumptech.glide.c_2 requestFromFile(Context context, File file) {
        return Glide.b(context).a(file);
    }

    private static com.bumptech.glide.b_2<String> requestBitmapFromUrl(Context context, String url, boolean hasPlaceholder) {
        return Glide.b(context)
                .a(url)
                .j();
    }

    private static com.bumptech.glide.c_2 requestFromResource(Context context, int resId) {
        return Glide.b(context).a(resId);
    }

    private static com.bumptech.glide.c_2 requestFromFileSimple(Context context, File file) {
        return Glide.b(context).a(file);
    }

    /**
     * Only the first two sizes are used, the first passed to a() and the second to b(). With no
     * sizes, neither call is made.
     */
    private static com.bumptech.glide.c_2 requestWithSize(Context context, String url, int... sizes) {
        com.bumptech.glide.c_2 request = requestFromUrl(context, url);
        request.a();

        if (sizes.length > 0) {
            request.a(sizes[0]);
        }
        if (sizes.length > 1) {
            request.b(sizes[1]);
        }

        return request;
    }

    private static com.bumptech.glide.c_2 requestFileDefault(Context context, File file) {
        com.bumptech.glide.c_2 request = requestFromFile(context, file);
        request.a();

        return request;
    }

    private static com.bumptech.glide.b_2<String> requestBitmapWithSize(Context context, String url, boolean hasPlaceholder, int... sizes) {
        com.bumptech.glide.b_2<String> request = requestBitmapFromUrl(context, url, hasPlaceholder);
        request.a();

        if (sizes.length > 0) {
            request.a(sizes[0]);
        }
        if (sizes.length > 1) {
            request.b(sizes[1]);
        }

        return request;
    }

    /**
     * a() is called here only when hasCenterCrop is true, unlike requestBitmapWithSize, which
     * always calls it.
     */
    private static com.bumptech.glide.b_2<String> requestBitmapWithOptions(Context context, String url,
                                                            boolean hasPlaceholder, boolean hasCenterCrop, int... sizes) {
        com.bumptech.glide.b_2<String> request = requestBitmapFromUrl(context, url, hasPlaceholder);
        if (hasCenterCrop) {
            request.a();
        }

        if (sizes.length > 0) {
            request.a(sizes[0]);
        }
        if (sizes.length > 1) {
            request.b(sizes[1]);
        }

        return request;
    }

    /**
     * Gender -1 shows the loading drawable, 1 shows the male default, and any other value shows
     * the female default.
     */
    public static void loadAvatar(Context context, ImageView imageView, String avatar, int gender) {
        requestBitmapWithSize(context, thumbnailUrl(avatar, h.a(80.0F)), true)
                .a(app_image_loading)
                .b(gender == -1 ? app_image_loading : (gender == 1 ? avatar_male_default : avatar_female_default))
                .a(imageView);
    }

    /**
     * Unlike loadAvatar, gender -1 is not special-cased here and falls through to the female
     * default.
     */
    public static void loadAvatarWithListener(Context context, ImageView imageView, String avatar, int gender, d_2 requestListener) {
        requestBitmapWithSize(context, thumbnailUrl(avatar, h.a(80.0F)), true)
                .a(app_image_loading)
                .a(requestListener)
                .b(gender == 1 ? avatar_male_default : avatar_female_default)
                .a(imageView);
    }

    /**
     * The URL skips thumbnailUrl and is requested as given. hasCenterCrop is false, so a() is not
     * called.
     */
    public static void loadGift(Context context, ImageView imageView, String url) {
        requestBitmapWithOptions(context, url, false, false)
                .a(app_gift_loading)
                .a(com.bumptech.glide.d.b.b_2.SOURCE)
                .a(imageView);
    }

    public static void loadImageSmall(Context context, ImageView imageView, String src) {
        requestWithSize(context, thumbnailUrl(src, h.a(300.0F)))
                .a(app_image_loading)
                .b(app_image_loading)
                .a(imageView);
    }

    /**
     * sizeInDp needs at least one element: sizeInDp[0] is passed to both calls, and an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void loadImageWithSize(Context context, ImageView imageView, String src, int... sizeInDp) {
        requestWithSize(context, thumbnailUrl(src, h.a(360.0F)))
                .a(sizeInDp[0])
                .b(sizeInDp[0])
                .a(imageView);
    }

    public static void loadImageThumb(Context context, ImageView imageView, String src) {
        requestWithSize(context, thumbnailUrl(src, h.a(160.0F)))
                .b(app_image_loading)
                .a(imageView);
    }

    /**
     * Same as loadImageThumb, but also passes app_image_loading to a().
     */
    public static void loadImageThumbPlaceholder(Context context, ImageView imageView, String src) {
        requestWithSize(context, thumbnailUrl(src, h.a(160.0F)))
                .a(app_image_loading)
                .b(app_image_loading)
                .a(imageView);
    }

    public static void loadResource(Context context, ImageView imageView, int resId, int... sizeInDp) {
        requestFromResource(context, resId)
                .a(imageView);
    }

    public static void loadFile(Context context, ImageView imageView, File file, int... sizeInDp) {
        requestFromFileSimple(context, file)
                .a(imageView);
    }

    public static void loadImageWithListener(Context context, ImageView imageView, String src, d_2 requestListener) {
        requestWithSize(context, thumbnailUrl(src, h.a(160.0F)))
                .b(R.drawable.default_avater)
                .a(requestListener)
                .a(imageView);
    }

    // Chat message list
    public static void loadChatImage(Context context, ImageView imageView, String src, boolean isSent) {
        // isSent chooses between the sent and received bubble drawables for the last request step.
        requestWithSize(context, thumbnailUrl(src, h.a(160.0F)))
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(new AutoSizeTransformation(context))
                .a(new d.a.a.a.b_2(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .d()
                .a(app_image_loading)
                .a(imageView);
    }

    // Chat message list
    public static void loadChatImageSized(Context context, ImageView imageView, String src, boolean isSent, int width, int height) {
        // Same chain as loadChatImage, but with caller-given width and height instead of
        // Integer.MIN_VALUE for both.
        requestWithSize(context, thumbnailUrl(src, h.a(160.0F)))
                .a(width, height)
                .a(new AutoSizeTransformation(context))
                .a(new d.a.a.a.b_2(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .d()
                .a(app_image_loading)
                .a(imageView);
    }

    // Chat message list
    public static void loadChatFile(Context context, ImageView imageView, File src, boolean isSent) {
        // Local-file version of loadChatImage. There is no thumbnail rewrite because no URL is
        // involved.
        requestFileDefault(context, src)
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(new AutoSizeTransformation(context))
                .a(new d.a.a.a.b_2(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .d()
                .a(app_image_loading)
                .a(imageView);
    }

    // Chat message list
    public static void loadChatFileSized(Context context, ImageView imageView, File src, boolean isSent, int width, int height) {
        requestFileDefault(context, src)
                .a(width,height)
                .a(new AutoSizeTransformation(context))
                .a(new d.a.a.a.b_2(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .d()
                .a(app_image_loading)
                .a(imageView);
    }

    /**
     * Always uses the received bubble drawable, whoever sent the message, and requests a smaller
     * thumbnail than the other chat loaders.
     */
    public static void loadChatImageBlurred(Context context, ImageView imageView, String src) {
        requestWithSize(context, thumbnailUrl(src, h.a(140.0F)))
                .a(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .a(
                        new d.a.a.a.a_2(context, 45, 1),
                        new BurnTransformation(context),
                        new d.a.a.a.b_2(context, chat_item_received_bg_normal)
                )
                .d()
                .a(app_image_loading)
                .a(imageView);
    }

    public static void loadImage240(Context context, ImageView imageView, String src) {
        requestWithSize(context, thumbnailUrl(src, h.a(240.0F)))
                .b(app_image_loading)
                .a(imageView);
    }

    public static void loadFileImage(Context context, ImageView imageView, File src) {
        requestFileDefault(context, src)
                .d()
                .a(app_image_loading)
                .a(imageView);
    }

    /**
     * Skips thumbnailUrl, so CDN URLs load at full size and a null src is passed straight to the
     * request.
     */
    public static void loadUrlImage(Context context, ImageView imageView, String src) {
        requestWithSize(context, src)
                .d()
                .a(app_image_loading)
                .a(imageView);
    }
}
