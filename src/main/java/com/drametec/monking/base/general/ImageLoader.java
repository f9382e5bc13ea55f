/*
 * Builds Glide image requests and loads them into ImageViews for avatars, gifts, thumbnails, files
 * and chat bubbles. Most public URL loaders first pass the URL through thumbnailUrl, which adds a
 * resize-and-format query only to image-CDN URLs. They then start from a private builder that
 * applies centerCrop and optional placeholder and error drawables. Each public loader adds its own
 * placeholder, error, size override, transformations or listener before into(). The chat loaders
 * shape the picture with the sent or received bubble drawable through MaskTransformation.
 */
package com.drametec.monking.base.general;

import static com.drametec.monking.base.R.drawable.app_gift_loading;
import static com.drametec.monking.base.R.drawable.app_image_loading;
import static com.drametec.monking.base.R.drawable.avatar_female_default;
import static com.drametec.monking.base.R.drawable.avatar_male_default;
import static com.drametec.monking.base.R.drawable.chat_item_received_bg_normal;
import static com.drametec.monking.base.R.drawable.chat_item_sent_bg_normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.zallavex.lesscode.core.DisplayLess;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.Constant;
import com.drametec.monking.base.im.AutoSizeTransformation;
import com.drametec.monking.base.im.BurnTransformation;

import java.io.File;

public class ImageLoader {

    /**
     * A null or empty url returns "". Otherwise only a URL containing the image CDN host and not
     * "vframe" is rewritten. For example, sizeInPx 240 gives url +
     * "?imageMogr2/thumbnail/240x/format/webp" on API 14 and above. Every other URL is returned
     * unchanged.
     */
    public static String thumbnailUrl(String url, int sizeInPx) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            if (url.contains(AppUrls.imageCdnHost) && !url.contains("vframe")) {
                StringBuilder sb = new StringBuilder(url + "?imageMogr2/thumbnail/");

                sb.append(sizeInPx);
                sb.append("x");
                appendWebpFormat(sb);
                url = sb.toString();
            }
        }
        return url;
    }

    private static void appendWebpFormat(StringBuilder sb) {
        // Below API 14 the format segment is left off, so in the example above the URL ends at
        // "240x".
        if (Build.VERSION.SDK_INT >= 14) {
            sb.append("/format/webp");
        }
    }

    private static DrawableRequestBuilder requestFromUrl(Context context, String url) {
        return Glide.with(context).load(url);
    }

    private static DrawableRequestBuilder requestFromFile(Context context, File file) {
        return Glide.with(context).load(file);
    }

    /**
     * asBitmap makes Glide decode a still Bitmap, so an animated source shows a single frame.
     */
    private static BitmapRequestBuilder<String, Bitmap> requestBitmapFromUrl(Context context, String url, boolean hasPlaceholder) {
        return Glide.with(context)
                .load(url)
                .asBitmap();
    }

    private static DrawableRequestBuilder requestFromResource(Context context, int resId) {
        return Glide.with(context).load(resId);
    }

    private static DrawableRequestBuilder requestFromFileSimple(Context context, File file) {
        return Glide.with(context).load(file);
    }

    /**
     * Only the first two drawables are used, the first passed to placeholder() and the second to
     * error(). With none, neither call is made.
     */
    private static DrawableRequestBuilder requestCenterCrop(Context context, String url, int... placeholderAndError) {
        DrawableRequestBuilder request = requestFromUrl(context, url);
        request.centerCrop();

        // Every call in this class passes only context and url, so these branches do not run
        // there; placeholder and error come from each caller's own chain.
        if (placeholderAndError.length > 0) {
            request.placeholder(placeholderAndError[0]);
        }
        if (placeholderAndError.length > 1) {
            request.error(placeholderAndError[1]);
        }

        return request;
    }

    /**
     * File counterpart of requestCenterCrop, with no placeholder or error; the file loaders add a
     * placeholder afterwards where they want one.
     */
    private static DrawableRequestBuilder requestFileDefault(Context context, File file) {
        DrawableRequestBuilder request = requestFromFile(context, file);
        request.centerCrop();

        return request;
    }

    /**
     * Bitmap version of requestCenterCrop: it always crops and takes placeholder and error only
     * from the varargs.
     */
    private static BitmapRequestBuilder<String, Bitmap> requestBitmapCenterCrop(Context context, String url, boolean hasPlaceholder, int... placeholderAndError) {
        BitmapRequestBuilder<String, Bitmap> request = requestBitmapFromUrl(context, url, hasPlaceholder);
        request.centerCrop();

        if (placeholderAndError.length > 0) {
            request.placeholder(placeholderAndError[0]);
        }
        if (placeholderAndError.length > 1) {
            request.error(placeholderAndError[1]);
        }

        return request;
    }

    /**
     * centerCrop() is called here only when hasCenterCrop is true, unlike requestBitmapCenterCrop,
     * which always calls it.
     */
    private static BitmapRequestBuilder<String, Bitmap> requestBitmapWithOptions(Context context, String url,
                                                            boolean hasPlaceholder, boolean hasCenterCrop, int... placeholderAndError) {
        BitmapRequestBuilder<String, Bitmap> request = requestBitmapFromUrl(context, url, hasPlaceholder);
        if (hasCenterCrop) {
            request.centerCrop();
        }

        if (placeholderAndError.length > 0) {
            request.placeholder(placeholderAndError[0]);
        }
        if (placeholderAndError.length > 1) {
            request.error(placeholderAndError[1]);
        }

        return request;
    }

    /**
     * Requests an 80dp thumbnail. On error the drawable follows gender: GENDER_UNKNOWN gets the
     * loading image, GENDER_MALE gets the male default, and any other value gets the female
     * default.
     */
    public static void loadAvatar(Context context, ImageView imageView, String avatar, int gender) {
        requestBitmapCenterCrop(context, thumbnailUrl(avatar, DisplayLess.$dp2px(80.0F)), true)
                .placeholder(app_image_loading)
                .error(gender == Constant.GENDER_UNKNOWN ? app_image_loading : (gender == Constant.GENDER_MALE ? avatar_male_default : avatar_female_default))
                .into(imageView);
    }

    /**
     * Unlike loadAvatar, there is no unknown case: any gender other than GENDER_MALE,
     * GENDER_UNKNOWN included, falls back to the female default on error. requestListener receives
     * the load's outcome callbacks.
     */
    public static void loadAvatarWithListener(Context context, ImageView imageView, String avatar, int gender, RequestListener requestListener) {
        requestBitmapCenterCrop(context, thumbnailUrl(avatar, DisplayLess.$dp2px(80.0F)), true)
                .placeholder(app_image_loading)
                .listener(requestListener)
                .error(gender == Constant.GENDER_MALE ? avatar_male_default : avatar_female_default)
                .into(imageView);
    }

    /**
     * The URL skips thumbnailUrl and is requested as given. hasCenterCrop is false, so centerCrop()
     * is not called.
     */
    public static void loadGift(Context context, ImageView imageView, String url) {
        // DiskCacheStrategy.SOURCE makes Glide cache the original downloaded data rather than the
        // transformed result; the placeholder is a gift-specific drawable.
        requestBitmapWithOptions(context, url, false, false)
                .placeholder(app_gift_loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Uses a 300dp thumbnail, with the loading drawable as both placeholder and error.
     */
    public static void loadImageSmall(Context context, ImageView imageView, String src) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(300.0F)))
                .placeholder(app_image_loading)
                .error(app_image_loading)
                .into(imageView);
    }

    /**
     * placeholderRes needs at least one element: placeholderRes[0] is passed to both calls, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String src, int... placeholderRes) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(360.0F)))
                .placeholder(placeholderRes[0])
                .error(placeholderRes[0])
                .into(imageView);
    }

    /**
     * 160dp thumbnail; only the error drawable is set.
     */
    public static void loadImageThumb(Context context, ImageView imageView, String src) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(160.0F)))
                .error(app_image_loading)
                .into(imageView);
    }

    /**
     * Same as loadImageThumb, but also passes app_image_loading to placeholder().
     */
    public static void loadImageThumbPlaceholder(Context context, ImageView imageView, String src) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(160.0F)))
                .placeholder(app_image_loading)
                .error(app_image_loading)
                .into(imageView);
    }

    /**
     * The resource goes to Glide as it is: no crop, placeholder, error or size is applied.
     */
    public static void loadResource(Context context, ImageView imageView, int resId, int... sizeInDp) {
        requestFromResource(context, resId)
                .into(imageView);
    }

    /**
     * Plain file load with Glide defaults; unlike loadFileImage, it does not crop, set a
     * placeholder or disable animation.
     */
    public static void loadFile(Context context, ImageView imageView, File file, int... sizeInDp) {
        requestFromFileSimple(context, file)
                .into(imageView);
    }

    /**
     * 160dp center-cropped thumbnail that falls back to default_avater on error; requestListener
     * is attached to receive the load's success or failure.
     */
    public static void loadImageWithListener(Context context, ImageView imageView, String src, RequestListener requestListener) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(160.0F)))
                .error(R.drawable.default_avater)
                .listener(requestListener)
                .into(imageView);
    }

    // Chat message list
    public static void loadChatImage(Context context, ImageView imageView, String src, boolean isSent) {
        // Integer.MIN_VALUE is Glide's original-size value, so the 160dp thumbnail is decoded at
        // its own dimensions rather than the view's. The transforms run in order:
        // AutoSizeTransformation first, then MaskTransformation with the sent or received bubble
        // drawable chosen by isSent. dontAnimate shows the result without the fade-in.
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(160.0F)))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .bitmapTransform(new AutoSizeTransformation(context), new jp.wasabeef.glide.transformations.MaskTransformation(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }

    // Chat message list
    public static void loadChatImageSized(Context context, ImageView imageView, String src, boolean isSent, int width, int height) {
        // Same chain as loadChatImage, except that Glide decodes to the given width and height
        // instead of the original size.
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(160.0F)))
                .override(width, height)
                .bitmapTransform(new AutoSizeTransformation(context), new jp.wasabeef.glide.transformations.MaskTransformation(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }

    // Chat message list
    public static void loadChatFile(Context context, ImageView imageView, File src, boolean isSent) {
        // Local-file counterpart of loadChatImage: the file goes to Glide directly, without
        // thumbnailUrl, at original size, with the same transforms and placeholder and no fade-in.
        requestFileDefault(context, src)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .bitmapTransform(new AutoSizeTransformation(context), new jp.wasabeef.glide.transformations.MaskTransformation(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }

    // Chat message list
    public static void loadChatFileSized(Context context, ImageView imageView, File src, boolean isSent, int width, int height) {
        // Like loadChatFile, but decoded to width by height rather than at original size.
        requestFileDefault(context, src)
                .override(width,height)
                .bitmapTransform(new AutoSizeTransformation(context), new jp.wasabeef.glide.transformations.MaskTransformation(context,
                        isSent ? chat_item_sent_bg_normal : chat_item_received_bg_normal))
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }

    /**
     * 140dp thumbnail decoded at original size, blurred with radius 45 and sampling 1, then passed
     * through BurnTransformation. It is masked with the received-bubble drawable whatever the
     * sender, since there is no isSent parameter.
     */
    public static void loadChatImageBlurred(Context context, ImageView imageView, String src) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(140.0F)))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .bitmapTransform(
                        new jp.wasabeef.glide.transformations.BlurTransformation(context, 45, 1),
                        new BurnTransformation(context),
                        new jp.wasabeef.glide.transformations.MaskTransformation(context, chat_item_received_bg_normal)
                )
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }

    /**
     * 240dp thumbnail with only an error drawable.
     */
    public static void loadImage240(Context context, ImageView imageView, String src) {
        requestCenterCrop(context, thumbnailUrl(src, DisplayLess.$dp2px(240.0F)))
                .error(app_image_loading)
                .into(imageView);
    }

    /**
     * Center-cropped local file with the loading placeholder and no fade-in; no error drawable is
     * set.
     */
    public static void loadFileImage(Context context, ImageView imageView, File src) {
        requestFileDefault(context, src)
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }

    /**
     * src skips thumbnailUrl, so the URL is requested unchanged even on the image CDN host. It is
     * still center-cropped, with the loading placeholder and no fade-in.
     */
    public static void loadUrlImage(Context context, ImageView imageView, String src) {
        requestCenterCrop(context, src)
                .dontAnimate()
                .placeholder(app_image_loading)
                .into(imageView);
    }
}
