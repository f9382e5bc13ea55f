// Stand-in for the Qupai video recording SDK's ProjectOptions, which no registry serves.
package com.duanqu.qupai.engine.session;

/** Size, frame rate and duration limits (seconds) of a recording. */
public final class ProjectOptions {

    public int videoWidth;
    public int videoHeight;
    public int videoFrameRate;
    public float durationMin;
    public float durationMax;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoSize(int width, int height) {
            options.videoWidth = width;
            options.videoHeight = height;
            return this;
        }

        public Builder setVideoFrameRate(int fps) {
            options.videoFrameRate = fps;
            return this;
        }

        public Builder setDurationRange(float min, float max) {
            options.durationMin = min;
            options.durationMax = max;
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}
