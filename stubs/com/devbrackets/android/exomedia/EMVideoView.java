// Stand-in for the ExoMedia fork (not served here): a view that keeps source, state and position and reports to its listeners as a player would; it shows no video.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.builder.RenderBuilder;
import com.devbrackets.android.exomedia.listener.CaptionsListener;
import com.devbrackets.android.exomedia.listener.ExoPlayerListener;
import com.devbrackets.android.exomedia.util.MediaUtil;
import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * Loading a source reports STATE_PREPARING at once and, later on the main thread, the prepared
 * listener (with a MediaPlayer that plays nothing) and STATE_READY. A null source clears the view;
 * an empty one is reported through onError. Every setVideoURI overload goes through
 * {@link #setVideoURI(Uri, RenderBuilder, String)}.
 */
public class EMVideoView extends FrameLayout {
    private final Playback playback = new Playback(true);
    private RenderBuilder renderBuilder;
    private String captionsUri;
    private boolean captionsEnabled;
    private CaptionsListener captionsListener;

    public EMVideoView(Context context) {
        this(context, null, 0);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, (MediaUtil.MediaType) null);
    }

    public void setVideoURI(Uri uri, MediaUtil.MediaType mediaType) {
        setVideoURI(uri, mediaType, null);
    }

    public void setVideoURI(Uri uri, MediaUtil.MediaType mediaType, String captionsUri) {
        setVideoURI(uri, uri == null ? null : new RenderBuilder(mediaType), captionsUri);
    }

    public void setVideoURI(Uri uri, RenderBuilder renderBuilder, String captionsUri) {
        this.renderBuilder = renderBuilder;
        this.captionsUri = captionsUri;
        playback.open(uri);
        if (uri != null) {
            playback.prepare();
        }
    }

    public Uri getVideoUri() {
        return playback.getUri();
    }

    public void start() {
        playback.start();
    }

    public void pause() {
        playback.pause();
    }

    public void seekTo(int milliseconds) {
        playback.seekTo(milliseconds);
    }

    public void stopPlayback() {
        playback.stop();
    }

    public void release() {
        playback.release();
    }

    public boolean isPlaying() {
        return playback.isPlaying();
    }

    public long getCurrentPosition() {
        return playback.getCurrentPosition();
    }

    public long getDuration() {
        return playback.getDuration();
    }

    public int getBufferPercentage() {
        return playback.getBufferPercentage();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        playback.preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        playback.completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        playback.errorListener = listener;
    }

    public void addExoPlayerListener(ExoPlayerListener listener) {
        playback.addListener(listener);
    }

    public void setCaptionsEnabled(boolean enabled) {
        captionsEnabled = enabled;
    }

    public void setCaptionsListener(CaptionsListener listener) {
        captionsListener = listener;
    }

    // Test hooks: the stand-in decodes nothing, so tests (and the start) drive what the media would.

    /** Sets the length of the loaded media; 0 (the default) means unknown, and playback then never ends by itself. */
    public void setMediaDuration(long durationMs) {
        playback.setDuration(durationMs);
    }

    /** Ends playback now: position to the duration, STATE_ENDED, then the completion listener. */
    public void completePlayback() {
        playback.complete();
    }

    /** Fails playback now: onError to the ExoPlayerListeners, then the error listener. */
    public void failPlayback(int what, int extra) {
        playback.fail(what, extra, null);
    }

    /** Passes cues to the captions listener while captions are enabled. */
    public void deliverCues(List<Cue> cues) {
        if (captionsEnabled && captionsListener != null) {
            captionsListener.onCues(cues);
        }
    }
}
