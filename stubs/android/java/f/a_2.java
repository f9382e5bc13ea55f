// Stand-in for RxAndroidAudio's AudioRecorder (project-modified copy, obfuscated as f.a_2), which no registry serves: records through android.media.MediaRecorder.
package f;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/** Records one take at a time. */
public final class a_2 {

    /** OnErrorListener: {@link #a(int)} gets MediaRecorder's error code, on the main thread. */
    public interface a_3 {
        void a(int error);
    }

    private static final a_2 INSTANCE = new a_2();

    private MediaRecorder recorder;
    private volatile a_3 listener;
    private long startedAt = -1;

    private a_2() {
    }

    /** getInstance. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** setOnErrorListener (null removes it). */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    /** prepareRecord into {@code file}; false when the recorder cannot be set up. */
    public synchronized boolean a(int audioSource, int outputFormat, int audioEncoder, File file) {
        release();
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                a_3 l = listener;
                if (l != null) {
                    l.a(what);
                }
            }
        });
        try {
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(audioEncoder);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    /** startRecord on the prepared recorder. */
    public synchronized boolean d() {
        if (recorder == null) {
            return false;
        }
        try {
            recorder.start();
            startedAt = SystemClock.elapsedRealtime();
            return true;
        } catch (RuntimeException e) {
            release();
            return false;
        }
    }

    /** progress: whole seconds recorded so far, 0 when not recording. */
    public synchronized int c() {
        return startedAt < 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
    }

    /** Loudness since the last call, 0..5 (used by {@link c_2}). */
    synchronized int level() {
        if (startedAt < 0) {
            return 0;
        }
        try {
            return Math.min(5, recorder.getMaxAmplitude() * 6 / 32768);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** stopRecord: the length of the take in seconds, -1 when nothing was recorded. */
    public synchronized int e() {
        int seconds = startedAt < 0 ? -1 : c();
        if (seconds >= 0) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                seconds = -1; // stopped too early: no valid data
            }
        }
        release();
        return seconds;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        startedAt = -1;
    }
}
