// Stand-in for the ExoMedia fork (not served here): an audio player that keeps source, state and position and reports to its listeners as a player would; it plays no sound.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.ExoPlayerListener;

/**
 * prepareAsync reports STATE_PREPARING at once and, later on the main thread, the prepared listener
 * and STATE_READY, so a listener set right after prepareAsync still hears it. A null or empty
 * source is reported through onError. The MediaPlayer argument of the listeners is null.
 */
public class EMAudioPlayer {
    private final Playback playback = new Playback(false);

    public EMAudioPlayer(Context context) {
    }

    public void setDataSource(Context context, Uri uri) {
        playback.open(uri);
    }

    public void prepareAsync() {
        playback.prepare();
    }

    public void start() {
        playback.start();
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

    /** No sound is played, so the volume is not kept. */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /** No sound is played, so the stream type is not kept. */
    public void setAudioStreamType(int streamType) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        playback.preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        playback.errorListener = listener;
    }

    public void addExoPlayerListener(ExoPlayerListener listener) {
        playback.addListener(listener);
    }

    // Test hooks: the stand-in decodes nothing, so tests drive what the stream would.

    /** Ends playback now: STATE_ENDED to the ExoPlayerListeners. */
    public void completePlayback() {
        playback.complete();
    }

    /** Fails playback now, keeping the position: onError to the ExoPlayerListeners, then the error listener. */
    public void failPlayback(int what, int extra) {
        playback.fail(what, extra, null);
    }
}
