// Stand-in for ConvenientBanner's CBViewHolderCreator (not served by any registry).
package com.bigkoo.convenientbanner.holder;

/** Makes a new page holder; called once per page view the banner builds. */
public interface CBViewHolderCreator {
    Holder createHolder();
}
