// Stand-in for the ExoMedia fork (not served here): the listener a player reports state changes and errors to.
package com.devbrackets.android.exomedia.listener;

public interface ExoPlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
