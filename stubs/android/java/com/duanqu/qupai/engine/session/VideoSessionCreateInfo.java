// Stand-in for the Qupai video recording SDK's VideoSessionCreateInfo, which no registry serves.
package com.duanqu.qupai.engine.session;

/**
 * Recording session settings (watermark, camera, beauty filter and export options); the stand-in
 * recorder has no camera or encoder, so none are kept.
 */
public final class VideoSessionCreateInfo {

    public static class Builder {

        public Builder setWaterMarkPath(String path) {
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            return this;
        }

        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            return this;
        }

        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo();
        }
    }
}
