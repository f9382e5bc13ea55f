// Stand-in for the Qupai video recording SDK's MovieExportOptions, which no registry serves.
package com.duanqu.qupai.engine.session;

import java.util.LinkedHashMap;
import java.util.Map;

/** Encoding options of the recorded movie. */
public final class MovieExportOptions {

    /** Video bit rate in bits per second. */
    public int videoBitrate;
    /** Muxer options, e.g. movflags=+faststart. */
    public final Map<String, String> muxerOptions = new LinkedHashMap<>();

    public static class Builder {
        private final MovieExportOptions options = new MovieExportOptions();

        public Builder setVideoBitrate(int bitrate) {
            options.videoBitrate = bitrate;
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            options.muxerOptions.put(key, value);
            return this;
        }

        public MovieExportOptions build() {
            return options;
        }
    }
}
