// Stand-in for the ExoMedia fork (not served here): the playback state EMVideoView and EMAudioPlayer share; no media is decoded.
package com.devbrackets.android.exomedia;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps source, state and position, and reports to the listeners later on the main thread, in the
 * order a player would: prepared, then (after start) playing, then completion or an error. The
 * position advances with SystemClock.uptimeMillis while playing; the duration is unknown (0), as
 * for a stream, so playback ends only when told to.
 */
final class Playback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final boolean withMediaPlayer;
    private MediaPlayer mediaPlayer;

    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;

    private Uri uri;
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long positionMs;
    private long anchorMs;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            finishPreparing();
        }
    };

    /** @param withMediaPlayer hand the listeners a MediaPlayer (the video view's callers need one), else null */
    Playback(boolean withMediaPlayer) {
        this.withMediaPlayer = withMediaPlayer;
    }

    void addListener(ExoPlayerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Drops the previous source and anything pending; a null source simply leaves the player empty. */
    void open(Uri source) {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        uri = source;
        state = ExoPlayer.STATE_IDLE;
        playWhenReady = false;
        positionMs = 0;
    }

    Uri getUri() {
        return uri;
    }

    /** Reports preparing now and prepared later; a null or empty source is reported through onError instead. */
    void prepare() {
        if (released) {
            return;
        }
        if (uri == null || uri.toString().isEmpty()) {
            final Exception e = new IllegalArgumentException("No media source");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, e);
                }
            });
            return;
        }
        state = ExoPlayer.STATE_PREPARING;
        notifyState();
        handler.post(prepared);
    }

    private void finishPreparing() {
        handler.removeCallbacks(prepared);
        state = ExoPlayer.STATE_READY;
        anchorMs = SystemClock.uptimeMillis();
        if (preparedListener != null) {
            preparedListener.onPrepared(player());
        }
        notifyState();
    }

    /** Plays once prepared; after the end it starts again from 0. Does nothing with no source loaded. */
    void start() {
        if (released || playWhenReady || state == ExoPlayer.STATE_IDLE) {
            return;
        }
        if (state == ExoPlayer.STATE_ENDED) {
            state = ExoPlayer.STATE_READY;
            positionMs = 0;
        }
        anchorMs = SystemClock.uptimeMillis();
        playWhenReady = true;
        if (state == ExoPlayer.STATE_READY) {
            notifyState();
        }
    }

    void pause() {
        if (!playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playWhenReady = false;
        if (state == ExoPlayer.STATE_READY) {
            notifyState();
        }
    }

    /** Kept also while preparing, so a seek right after loading applies to the new source. */
    void seekTo(long ms) {
        positionMs = Math.max(0, ms);
        anchorMs = SystemClock.uptimeMillis();
        if (state == ExoPlayer.STATE_ENDED) {
            state = ExoPlayer.STATE_READY;
        }
    }

    /** Back to idle at position 0; the source is kept, but it has to be loaded again to play. */
    void stop() {
        handler.removeCallbacksAndMessages(null);
        positionMs = 0;
        playWhenReady = false;
        if (state != ExoPlayer.STATE_IDLE) {
            state = ExoPlayer.STATE_IDLE;
            notifyState();
        }
    }

    void release() {
        if (released) {
            return;
        }
        stop();
        released = true;
        listeners.clear();
        preparedListener = null;
        completionListener = null;
        errorListener = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    boolean isPlaying() {
        return state == ExoPlayer.STATE_READY && playWhenReady;
    }

    long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return positionMs + (SystemClock.uptimeMillis() - anchorMs);
    }

    long getDuration() {
        return 0;
    }

    int getBufferPercentage() {
        return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED ? 100 : 0;
    }

    /** Ends playback where it is: STATE_ENDED to the listeners, then the completion listener. */
    void complete() {
        if (released) {
            return;
        }
        if (state == ExoPlayer.STATE_PREPARING) {
            finishPreparing();
        }
        if (state != ExoPlayer.STATE_READY) {
            return;
        }
        positionMs = getCurrentPosition();
        boolean wasPlayWhenReady = playWhenReady;
        playWhenReady = false;
        state = ExoPlayer.STATE_ENDED;
        for (ExoPlayerListener listener : listeners) {
            listener.onStateChanged(wasPlayWhenReady, state);
        }
        if (completionListener != null) {
            completionListener.onCompletion(player());
        }
    }

    /** Stops where it is (the position stays readable), then onError to the listeners and the error listener. */
    void fail(int what, int extra, Exception e) {
        if (released) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        playWhenReady = false;
        state = ExoPlayer.STATE_IDLE;
        if (e == null) {
            e = new IOException("Playback failed: what=" + what + ", extra=" + extra);
        }
        for (ExoPlayerListener listener : listeners) {
            listener.onError(e);
        }
        boolean handled = errorListener != null && errorListener.onError(player(), what, extra);
        // As with MediaPlayer: an error nobody handles ends in the completion listener.
        if (!handled && completionListener != null) {
            completionListener.onCompletion(player());
        }
    }

    private void notifyState() {
        for (ExoPlayerListener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private MediaPlayer player() {
        if (withMediaPlayer && mediaPlayer == null && !released) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }
}
