// Stand-in for VideoPlayerManager's VideoPlayerView (com.volokh.danylo.video_player_manager),
// which no registry serves: a TextureView that shows an android.media.MediaPlayer's video.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a URL or file path with its own MediaPlayer (made on first play, on the calling thread's
 * looper, so the listeners hear events on the main thread) and tells its listeners.
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {

    private final List<SimpleMainThreadMediaPlayerListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    private Surface surface;
    private boolean playing;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(SimpleMainThreadMediaPlayerListener listener) {
        listeners.add(listener);
    }

    /** Starts loading {@code url}; it plays once prepared. */
    public void play(String url) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    for (SimpleMainThreadMediaPlayerListener l : new ArrayList<>(listeners)) l.onVideoPreparedMainThread();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    for (SimpleMainThreadMediaPlayerListener l : new ArrayList<>(listeners)) l.onVideoCompletionMainThread();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playing = false;
                    for (SimpleMainThreadMediaPlayerListener l : new ArrayList<>(listeners)) l.onErrorMainThread(what, extra);
                    return true;
                }
            });
        }
        player.reset();
        if (surface != null) player.setSurface(surface);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            playing = true;
        } catch (Exception e) {
            for (SimpleMainThreadMediaPlayerListener l : new ArrayList<>(listeners)) l.onErrorMainThread(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Stops playback, if any, and tells the listeners. */
    public void stop() {
        if (player == null || !playing) return;
        playing = false;
        player.reset();
        for (SimpleMainThreadMediaPlayerListener l : new ArrayList<>(listeners)) l.onVideoStoppedMainThread();
    }

    /** Frees the player; the next {@link #play(String)} makes a new one. */
    public void release() {
        playing = false;
        if (player != null) player.release();
        player = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
