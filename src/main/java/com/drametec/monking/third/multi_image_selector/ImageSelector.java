package com.drametec.monking.third.multi_image_selector;

import android.content.Context;

/**
 * The same picker as MultiImageSelector, under the name some screens use.
 */
public class ImageSelector extends MultiImageSelector {

    public ImageSelector(Context context) {
        super(context);
    }
}
