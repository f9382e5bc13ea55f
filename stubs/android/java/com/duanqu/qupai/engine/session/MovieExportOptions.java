// Stand-in for the Qupai video recording SDK's MovieExportOptions, which no registry serves.
package com.duanqu.qupai.engine.session;

/** Encoding options of the recorded movie; the stand-in recorder encodes nothing, so none are kept. */
public final class MovieExportOptions {

    public static class Builder {

        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions();
        }
    }
}
