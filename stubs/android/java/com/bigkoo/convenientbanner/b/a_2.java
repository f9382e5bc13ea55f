// Stand-in for ConvenientBanner's CBViewHolderCreator (not served by any registry).
package com.bigkoo.convenientbanner.b;

/** Makes a new page holder; called once per page view the banner builds. */
public interface a_2 {
    b_2 a();
}
