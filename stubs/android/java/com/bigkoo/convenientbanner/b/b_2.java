// Stand-in for ConvenientBanner's page Holder (not served by any registry).
package com.bigkoo.convenientbanner.b;

import android.content.Context;
import android.view.View;

/** Builds one page view ({@link #a(Context)}) and fills it with the page's data. */
public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
