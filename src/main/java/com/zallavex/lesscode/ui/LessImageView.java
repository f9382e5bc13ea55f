/*
 * An ImageView that recolors every image it shows. The tint color list and mode come from XML
 * attributes, and the color falls back to bundled color resources when none is given. Each
 * drawable that passes through setImageDrawable, including images set from resource ids, is tinted
 * through DrawableTint before it is displayed. Mode 1 applies a plain tint, and any other value
 * tints with MULTIPLY.
 */
package com.zallavex.lesscode.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallavex.lesscode.core.DrawableTint;

public class LessImageView extends ImageView {

    private ColorStateList tintColor;
    // 1: plain tint, 2: multiply overlay
    private int tintType = 1;

    public LessImageView(Context context) {
        this(context, null);
    }

    public LessImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Field initializers run only after super returns, so any image the ImageView constructor
        // sets is tinted while tintType is still 0 and there is no color; applyTint below re-tints
        // it with the loaded values.
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                ResourceIds.Styleable.LessTint,
                defStyleAttr,
                0
        );
        tintColor = typedArray.getColorStateList(ResourceIds.Styleable.LessTint_less_tint);
        // If the attribute is absent, the type defaults to 1, a plain tint.
        tintType = typedArray.getInt(ResourceIds.Styleable.LessTint_less_tint_type, 1);
        typedArray.recycle();

        applyTint();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable = tintDrawable(drawable);
        }

        super.setImageDrawable(drawable);
        // A view with no background gets a default color resource, and an existing background is
        // left unchanged.
        if (getBackground() == null) {
            setBackgroundResource(ResourceIds.Colors.less_tint_invalidate_bg);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Goes through setImageDrawable so resource images get the same tint; 0 clears the image.
        setImageDrawable(resId == 0 ? null : getResources().getDrawable(resId));
    }

    private void applyTint() {
        // With no XML color, type 2 picks the overlay color and every other type picks the
        // override color.
        if (tintColor == null) {
            if (tintType == 2) {
                tintColor = getResources().getColorStateList(ResourceIds.Colors.less_tint_overlay_color);
            } else {
                tintColor = getResources().getColorStateList(ResourceIds.Colors.less_tint_override_color);
            }
        }

        if (tintColor != null) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                setImageDrawable(tintDrawable(drawable));
            }
        }
    }

    private Drawable tintDrawable(Drawable drawable) {
        // Only 1 selects a plain tint; for example, both 2 and 3 go to the MULTIPLY branch.
        if (tintType == 1) {
            drawable = DrawableTint.tint(drawable, tintColor);
        } else {
            drawable = DrawableTint.tint(drawable, tintColor, PorterDuff.Mode.MULTIPLY);
        }
        return drawable;
    }
}
