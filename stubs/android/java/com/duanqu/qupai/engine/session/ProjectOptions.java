// Stand-in for the Qupai video recording SDK's ProjectOptions, which no registry serves.
package com.duanqu.qupai.engine.session;

/** Duration limits (seconds) of a recording; size and frame rate are not kept, as nothing is encoded. */
public final class ProjectOptions {

    public float durationMin;
    public float durationMax;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoSize(int width, int height) {
            return this;
        }

        public Builder setVideoFrameRate(int fps) {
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
