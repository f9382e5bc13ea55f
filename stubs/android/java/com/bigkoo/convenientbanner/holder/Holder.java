// Stand-in for ConvenientBanner's page Holder (not served by any registry).
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Builds one page view ({@link #createView(Context)}) and fills it with the page's data. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
