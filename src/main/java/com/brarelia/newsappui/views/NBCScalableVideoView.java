/*
 * A ScalableVideoView that reports when it is released and answers isPlaying with false while it
 * has no media player.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.yqritc.scalablevideoview.ScalableVideoView;

public final class NBCScalableVideoView extends ScalableVideoView {

    @Nullable
    private NBCScalableVideoView.OnReleaseListener onReleaseListener;

    public NBCScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public final NBCScalableVideoView.OnReleaseListener getOnReleaseListener() {
        return this.onReleaseListener;
    }

    @Override
    public boolean isPlaying() {
        // Checks the inherited player first instead of leaving a null player to the superclass.
        return this.mMediaPlayer != null && super.isPlaying();
    }

    @Override
    public void release() {
        if (this.onReleaseListener != null) {
            // Called before super.release, so the listener runs while the player is still in
            // place.
            this.onReleaseListener.onRelease();
        }

        super.release();
    }

    public final void setOnReleaseListener(@Nullable NBCScalableVideoView.OnReleaseListener onReleaseListener) {
        this.onReleaseListener = onReleaseListener;
    }

    public interface OnReleaseListener {
        void onRelease();
    }
}
