/*
 * Starts the picker screen from an Activity or a Fragment with the caller's request code, so the
 * result arrives in that caller's onActivityResult; the constructor and single() keep no state.
 */
package com.drametec.monking.third.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens MultiImageSelectorActivity to pick one picture from the device. The picked file path comes
 * back to onActivityResult with RESULT_OK, as the one element of the ArrayList&lt;String&gt; extra
 * EXTRA_RESULT.
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";

    public MultiImageSelector(Context context) {
    }

    /** One picture only: a tap on it returns at once. */
    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        // The Intent is built on the Fragment's host activity, so the Fragment must be attached
        // when start is called.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MultiImageSelectorActivity.class),
                requestCode);
    }
}
