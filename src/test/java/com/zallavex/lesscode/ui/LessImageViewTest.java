/*
 * Checks that LessImageView tints its src image according to less_tint and less_tint_type, by
 * drawing the view into a bitmap and reading the centre pixel. It also checks that setting
 * resource 0 leaves no drawable.
 */
package com.zallavex.lesscode.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.drametec.monking.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Native graphics mode makes Robolectric really render pixels, which the bitmap reads need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessImageViewTest {

    /** Colour at the centre of the view, which shows the round launcher icon (#da574b) from android:src. */
    private static int centre(String tint, String type) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src,
                "@mipmap/ic_launcher");
        if (tint != null) {
            attrs.addAttribute(R.attr.less_tint, tint);
        }
        attrs.addAttribute(R.attr.less_tint_type, type);
        LessImageView view = new LessImageView(RuntimeEnvironment.getApplication(), attrs.build());
        view.measure(100, 100);
        // Layout pins the view at 48 by 48 to match the bitmap, so pixel (24, 24) is its centre.
        view.layout(0, 0, 48, 48);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Masks off alpha so only RGB is compared.
        return bitmap.getPixel(24, 24) & 0xffffff;
    }

    @Test
    public void tintsFromPinnedAttributes() {
        // override: the tint colour replaces the icon's colour
        assertEquals(0x00ff00, centre("#00ff00", "override"));
        // overlay: the tint colour multiplies the icon's colour
        assertEquals(Color.rgb(0xda, 0x57, 0x00) & 0xffffff, centre("#ffff00", "overlay"));
        // no tint given: the default override colour
        assertEquals(0x333333, centre(null, "override"));
    }

    @Test
    public void resourceZeroClearsTheImage() {
        LessImageView view = new LessImageView(RuntimeEnvironment.getApplication());
        view.setImageResource(R.mipmap.ic_launcher);
        view.setImageResource(0);
        assertNull(view.getDrawable());
    }
}
