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

    /** No captions are decoded, so whether they show is not kept. */
    public void setCaptionsEnabled(boolean enabled) {
    }

    /** No captions are decoded, so no cues reach the listener; it is not kept. */
    public void setCaptionsListener(CaptionsListener listener) {
    }

    // Test hooks: the stand-in decodes nothing, so tests drive what the media would.

    /** Ends playback now: STATE_ENDED, then the completion listener. */
    public void completePlayback() {
        playback.complete();
    }

    /** Fails playback now: onError to the ExoPlayerListeners, then the error listener. */
    public void failPlayback(int what, int extra) {
        playback.fail(what, extra, null);
    }
}
