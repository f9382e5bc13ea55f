// Stand-in for the Qupai video recording SDK's ThumbnailExportOptions, which no registry serves.
package com.duanqu.qupai.engine.session;

/** How many thumbnails to export with a recording. */
public final class ThumbnailExportOptions {

    public int count;

    public static class Builder {
        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}
