/*
 * Holds one shared set of emoji data. It builds fixed-size pages of emoji strings for a picker and
 * turns bracketed tokens such as "[name]" in text into inline images. Each token is looked up in
 * resourceNames to get a resource name. That name is loaded either from a cache-dir PNG or from a
 * drawable resource, scaled to emojiSize, cached in bitmapCache, and attached as a
 * CenteredImageSpan. The page list is built lazily on the first getEmojiPages call and reused
 * afterwards.
 */
package com.drametec.monking.base.view.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
    /**
     * Side length in pixels used to scale every emoji bitmap; the cast to int truncates any
     * fraction.
     */
    private static float emojiSize = 0.0F;
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static EmojiManager instance;

    private List<String> emojiList;
    private List<List<String>> emojiPages;

    /**
     * Keys are the whole matched token, brackets included, as returned by matcher.group(); values
     * are drawable or file names without extension.
     */
    private android.support.v4.util.ArrayMap<String, String> resourceNames = new android.support.v4.util.ArrayMap<String, String>();
    /**
     * Scaled bitmaps keyed by resource name, so each image is decoded once for the life of the
     * manager.
     */
    private android.support.v4.util.ArrayMap<String, Bitmap> bitmapCache = new android.support.v4.util.ArrayMap<String, Bitmap>();


    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }

        return instance;
    }

    /**
     * Builds the list and pages only when either is still null; afterwards the same page list
     * object is returned.
     */
    public List<List<String>> getEmojiPages() {
        if (emojiList == null || emojiPages == null) {

            emojiPages = new ArrayList<List<String>>();
            emojiList = new ArrayList<String>();

            // The list holds 58 entries in this fixed order, and that order decides which page and
            // slot each one lands in.
            emojiList.add("\uD83D\uDE01");
            emojiList.add("\uD83D\uDE02");
            emojiList.add("\uD83D\uDE03");
            emojiList.add("\uD83D\uDE04");
            emojiList.add("\uD83D\uDE05");
            emojiList.add("\uD83D\uDE06");
            emojiList.add("\uD83D\uDE09");
            emojiList.add("\uD83D\uDE0A");
            emojiList.add("\uD83D\uDE0B");
            emojiList.add("\uD83D\uDE0C");
            emojiList.add("\uD83D\uDE0D");
            emojiList.add("\uD83D\uDE0F");
            emojiList.add("\uD83D\uDE12");
            emojiList.add("\uD83D\uDE13");
            emojiList.add("\uD83D\uDE14");
            emojiList.add("\uD83D\uDE16");
            emojiList.add("\uD83D\uDE18");
            emojiList.add("\uD83D\uDE1A");
            emojiList.add("\uD83D\uDE1C");
            emojiList.add("\uD83D\uDE1D");
            emojiList.add("\uD83D\uDE1E");
            emojiList.add("\uD83D\uDE20");
            emojiList.add("\uD83D\uDE21");
            emojiList.add("\uD83D\uDE22");
            emojiList.add("\uD83D\uDE23");
            emojiList.add("\uD83D\uDE24");
            emojiList.add("\uD83D\uDE25");
            emojiList.add("\uD83D\uDE28");
            emojiList.add("\uD83D\uDE29");
            emojiList.add("\uD83D\uDE2A");
            emojiList.add("\uD83D\uDE2B");
            emojiList.add("\uD83D\uDE2D");
            emojiList.add("\uD83D\uDE30");
            emojiList.add("\uD83D\uDE31");
            emojiList.add("\uD83D\uDE32");
            emojiList.add("\uD83D\uDE33");
            emojiList.add("\uD83D\uDE35");
            emojiList.add("\uD83D\uDE37");
            emojiList.add("\uD83D\uDE38");
            emojiList.add("\uD83D\uDE39");
            emojiList.add("\uD83D\uDE3A");
            emojiList.add("\uD83D\uDE3B");
            emojiList.add("\uD83D\uDE3C");
            emojiList.add("\uD83D\uDE3D");
            emojiList.add("\uD83D\uDE3E");
            emojiList.add("\uD83D\uDE3F");
            emojiList.add("\uD83D\uDE40");
            emojiList.add("\uD83D\uDE45");
            emojiList.add("\uD83D\uDE46");
            emojiList.add("\uD83D\uDE47");
            emojiList.add("\uD83D\uDE48");
            emojiList.add("\uD83D\uDE49");
            emojiList.add("\uD83D\uDE4A");
            emojiList.add("\uD83D\uDE4B");
            emojiList.add("\uD83D\uDE4C");
            emojiList.add("\uD83D\uDE4D");
            emojiList.add("\uD83D\uDE4E");
            emojiList.add("\uD83D\uDE4F");

            // Integer division happens before the 0.1 is added: 58 / 27 = 2, ceil(2.1) = 3 pages.
            // A size that is an exact multiple of 27 also gets one extra page, made of blanks plus
            // the trailing slot.
            int pageCount = (int) Math.ceil(emojiList.size() / 27 + 0.1);

            for (int i = 0; i < pageCount; i++) {
                emojiPages.add(buildPage(i));
            }
        }

        return emojiPages;
    }

    /**
     * Page n takes list indices 27n up to 27n + 26, clamped to the list end, and pads to 27 with
     * "". For example, page 2 of 58 takes indices 54..57, adds 23 blanks, then the "x" slot.
     */
    private List<String> buildPage(int page) {
        int startIndex = page * 27;
        int endIndex = startIndex + 27;

        if (endIndex > emojiList.size()) {
            endIndex = emojiList.size();
        }

        List<String> subList = new ArrayList<String>();
        subList.addAll(emojiList.subList(startIndex, endIndex));

        if (subList.size() < 27) {
            for (int i = subList.size(); i < 27; i++) {
                subList.add("");
            }
        }

        // The padding above guarantees exactly 27 entries here, so every page ends with "x" and
        // has 28 slots.
        if (subList.size() == 27) {
            subList.add("x");
        }

        return subList;
    }


    /**
     * Returns a SpannableString of the same text with images attached over recognised tokens. If
     * an exception is thrown partway, it is logged and the spans set so far are kept.
     */
    public SpannableString parseExpressions(Context context, String text) {
        final SpannableString value = new SpannableString(text);

        // Matches a '[' followed by one or more characters other than ']' and then ']', such as
        // "[smile]"; a token cannot contain a ']'.
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

        try {
            replaceEmojis(context, value, pattern, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage() + "");
        }

        return value;
    }

    /**
     * Spans one emoji per call and then recurses. Each call rescans from the start, skips matches
     * before startIndex, spans the first token that resolves to a bitmap, and recurses from that
     * token's end. For "[a]x[b]", the first call spans 0..3 and recurses with startIndex 3, which
     * spans 4..7. Recursion depth grows with the number of spanned emojis; unrecognised tokens are
     * skipped without recursing.
     */
    private void replaceEmojis(Context context, SpannableString value, Pattern pattern, int startIndex) {
        Matcher matcher = pattern.matcher(value);

        while (matcher.find()) {
            String emojiName = matcher.group();
            // Matches before startIndex were already handled by an earlier call.
            if (matcher.start() < startIndex) {
                continue;
            }

            String resourceName = resourceNames.get(emojiName);
            // Tokens with no mapping stay as plain text.
            if (TextUtils.isEmpty(resourceName)) {
                continue;
            }

            Bitmap bitmap = null;

            // Both branches cache the scaled bitmap under resourceName, so each image is decoded and
            // scaled only once.
            if (useFileCache(context)) {
                bitmap = bitmapCache.get(resourceName);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(getEmojiFile(context, resourceName).getAbsolutePath());
                    // Scales to a square emojiSize by emojiSize bitmap with filtering.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) emojiSize, (int) emojiSize, true);

                    bitmapCache.put(resourceName, bitmap);
                }
            } else {
                // getIdentifier returns 0 for an unknown name; the bitmap then stays null and the
                // token is left as text.
                int drawableId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                if (drawableId != 0) {
                    bitmap = bitmapCache.get(resourceName);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) emojiSize, (int) emojiSize, true);

                        bitmapCache.put(resourceName, bitmap);
                    }
                }
            }

            if (bitmap == null) {
                continue;
            }

            // display the found emoji
            ImageSpan span = new CenteredImageSpan(context, bitmap);
            // The span covers the whole token, brackets included, so the image replaces all of
            // "[name]".
            value.setSpan(span, matcher.start(), matcher.start() + emojiName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // continue the next emoji finding
            int nextStart = matcher.start() + emojiName.length();
            // Recurses only when text remains after this token.
            if (nextStart < value.length()) {
                replaceEmojis(context, value, pattern, nextStart);
            }

            // Stops here because the recursive call has already handled every later token;
            // continuing this loop would span them again.
            break;
        }
    }

    /**
     * Returns false unconditionally, so replaceEmojis always takes the drawable-resource branch.
     */
    public static boolean useFileCache(Context context) {
        return false;
    }

    /**
     * Path is <cache dir>/emoji_v1/<name>.png.
     */
    public static File getEmojiFile(Context context, String name) {
        return new File(context.getCacheDir() + "/emoji_v1/" + name + ".png");
    }

}
