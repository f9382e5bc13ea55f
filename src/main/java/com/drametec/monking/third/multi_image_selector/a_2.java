package com.drametec.monking.third.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The same picker as MultiImageSelector, under the short name some screens use: a() is
 * single() and a(screen, requestCode) is start.
 */
public class a_2 extends MultiImageSelector {

    public a_2(Context context) {
        super(context);
    }

    public a_2 a() {
        single();
        return this;
    }

    public void a(Activity activity, int requestCode) {
        start(activity, requestCode);
    }

    public void a(Fragment fragment, int requestCode) {
        start(fragment, requestCode);
    }
}
