// Stand-in for RxAndroidAudio's AudioRecorder (project-modified copy), which no registry serves: records through android.media.MediaRecorder.
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/** Records one take at a time. */
public final class AudioRecorder {

    /** {@link #onError(int)} gets MediaRecorder's error code, on the main thread. */
    public interface OnErrorListener {
        void onError(int error);
    }

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private MediaRecorder recorder;
    private volatile OnErrorListener listener;
    private long startedAt = -1;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    /** Sets the error listener (null removes it). */
    public void setOnErrorListener(OnErrorListener listener) {
        this.listener = listener;
    }

    /** Prepares a take into {@code file}; false when the recorder cannot be set up. */
    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder, File file) {
        release();
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                OnErrorListener l = listener;
                if (l != null) {
                    l.onError(what);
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

    /** Starts the prepared recorder. */
    public synchronized boolean startRecord() {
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

    /** Whole seconds recorded so far, 0 when not recording. */
    public synchronized int progress() {
        return startedAt < 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
    }

    /** Loudness since the last call, 0..5 (used by {@link RxAmplitude}). */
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

    /** Stops; the length of the take in seconds, -1 when nothing was recorded. */
    public synchronized int stopRecord() {
        int seconds = startedAt < 0 ? -1 : progress();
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
