// Stand-in for RxAndroidAudio's PlayConfig (project-modified copy), which no registry serves.
package com.github.piasy.rxandroidaudio;

import android.content.Context;

import java.io.File;

/** What {@link RxAudioPlayer} plays: an audio file or a raw resource. */
public final class PlayConfig {

    final File file;
    final Context context;
    final int rawRes;

    private PlayConfig(File file, Context context, int rawRes) {
        this.file = file;
        this.context = context;
        this.rawRes = rawRes;
    }

    /** Builder for playing a file. */
    public static Builder file(File file) {
        return new Builder(new PlayConfig(file, null, 0));
    }

    /** Builder for playing a raw resource. */
    public static Builder res(Context context, int rawRes) {
        return new Builder(new PlayConfig(null, context.getApplicationContext() != null ? context.getApplicationContext() : context, rawRes));
    }

    /** Builder; {@link #build()} builds. */
    public static final class Builder {
        private final PlayConfig config;

        Builder(PlayConfig config) {
            this.config = config;
        }

        public PlayConfig build() {
            return config;
        }
    }
}
