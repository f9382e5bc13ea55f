// Stand-in for ConvenientBanner's OnItemClickListener (not served by any registry).
package com.bigkoo.convenientbanner.listener;

/** Told the index (in the page list) of a tapped page. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
