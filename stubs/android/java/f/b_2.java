// Stand-in for RxAndroidAudio's PlayConfig (project-modified copy, obfuscated as f.b_2), which no registry serves.
package f;

import android.content.Context;

import java.io.File;

/** What {@link d_2} plays: an audio file or a raw resource. */
public final class b_2 {

    final File file;
    final Context context;
    final int rawRes;

    private b_2(File file, Context context, int rawRes) {
        this.file = file;
        this.context = context;
        this.rawRes = rawRes;
    }

    /** Builder for playing a file. */
    public static a_3 a(File file) {
        return new a_3(new b_2(file, null, 0));
    }

    /** Builder for playing a raw resource. */
    public static a_3 a(Context context, int rawRes) {
        return new a_3(new b_2(null, context.getApplicationContext() != null ? context.getApplicationContext() : context, rawRes));
    }

    /** Builder; {@link #a()} builds. */
    public static final class a_3 {
        private final b_2 config;

        a_3(b_2 config) {
            this.config = config;
        }

        public b_2 a() {
            return config;
        }
    }
}
