package com.drametec.monking.third.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens MultiImageSelectorActivity to pick pictures from the device. The picked file paths come
 * back to onActivityResult with RESULT_OK, as the ArrayList&lt;String&gt; extra EXTRA_RESULT.
 * Without single(), up to nine pictures can be picked.
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_MAX_COUNT = "max_select_count";

    private int maxCount = 9;

    public MultiImageSelector(Context context) {
    }

    /** One picture only: a tap on it returns at once. */
    public MultiImageSelector single() {
        maxCount = 1;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        return intent;
    }
}
