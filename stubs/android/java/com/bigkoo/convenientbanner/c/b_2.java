// Stand-in for ConvenientBanner's OnItemClickListener (not served by any registry).
package com.bigkoo.convenientbanner.c;

/** Told the index (in the page list) of a tapped page. */
public interface b_2 {
    void a(int position);
}
