// Stand-in for the Qupai video recording SDK's ThumbnailExportOptions, which no registry serves.
package com.duanqu.qupai.engine.session;

/** How many thumbnails to export; the stand-in recorder always writes one, so the count is not kept. */
public final class ThumbnailExportOptions {

    public static class Builder {

        public Builder setCount(int count) {
            return this;
        }

        public ThumbnailExportOptions get() {
            return new ThumbnailExportOptions();
        }
    }
}
