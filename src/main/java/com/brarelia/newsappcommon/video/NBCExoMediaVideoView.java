/*
 * Video view built on the ExoMedia view that adds keep-screen-on handling, repeated scrub seeking
 * and reloadable sources. start sets the window's keep-screen-on flag when the context is an
 * Activity. pause, stopPlayback and playback completion clear that flag. The constructor installs
 * its own completion handler on the parent, which forwards to the caller's listener afterwards.
 * setVideoURI records the render builder and captions so that reloadVideo can replay the same
 * source.
 */
package com.brarelia.newsappcommon.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.devbrackets.android.exomedia.EMVideoView;
import com.devbrackets.android.exomedia.builder.RenderBuilder;

public class NBCExoMediaVideoView extends EMVideoView {

    public interface OnScrubListener {
        void onScrub(NBCExoMediaVideoView view);
    }

    /**
     * Caller's completion listener, run after the internal end-of-video handling; null means none.
     */
    MediaPlayer.OnCompletionListener externalListener;

    private String captionsUri;
    private int incrementSpeed = 0;

    private OnScrubListener listener;
    private RenderBuilder renderBuilder;

    private boolean isScrubbing = false;

    /*
     * incrementer
     *  runs every 500 milliseconds while scrubbing
     *  moves incrementSpeed steps, each |incrementSpeed| percent of the duration but at least 2000 milliseconds
     */
    private Runnable incrementer = new Runnable() {
        @Override
        public void run() {
            // Step size as a share of the duration: with incrementSpeed 2 and a 600000 ms video
            // this is 12000 ms.
            long totalIncrementMs = Math.abs(incrementSpeed) * getDuration() / 100;

            // The sign of incrementSpeed picks the direction and its size the number of steps, so
            // the example moves 2 × 12000 = 24000 ms forward. With speed -1 on a 100000 ms video,
            // the 1000 ms step is raised to 2000 ms, giving 2000 ms back.
            long newPosition = getCurrentPosition() + incrementSpeed * Math.max(totalIncrementMs, 2000);

            // A target at or past either end is skipped and the position stays put, but the
            // listener is still told.
            if (newPosition > 0 && newPosition < getDuration()) {
                seekTo((int) newPosition);
            }

            if (listener != null) {
                listener.onScrub(NBCExoMediaVideoView.this);
            }

            // Reposts only while the flag holds, so clearing it ends the loop after the current
            // run.
            if (isScrubbing) {
                postDelayed(incrementer, 500);
            }
        }
    };

    public NBCExoMediaVideoView(Context context) {
        this(context, null, 0);
    }

    public NBCExoMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Registered on the parent directly because this class's setOnCompletionListener is
        // overridden to only store the external listener.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyVideoEnd();

                if (externalListener != null) {
                    externalListener.onCompletion(mp);
                }
            }
        });
    }

    public int getScrubbingIncrementSpeed() {
        return incrementSpeed;
    }

    public void notifyVideoEnd() {
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    @Override
    public void pause() {
        super.pause();

        isScrubbing = false;
        incrementSpeed = 0;

        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    public void reloadVideo() {
        // Uses the builder and captions saved by the last setVideoURI call; before any such call
        // they are null.
        setVideoURI(getVideoUri(), renderBuilder, captionsUri);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Never reaches the parent, so the internal handler set in the constructor stays in place.
        this.externalListener = listener;
    }

    public void setOnScrubListener(OnScrubListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVideoURI(Uri uri, RenderBuilder renderBuilder, String captionsUri) {
        this.renderBuilder = renderBuilder;
        this.captionsUri = captionsUri;

        super.setVideoURI(uri, renderBuilder, captionsUri);
    }

    @Override
    public void start() {
        super.start();

        isScrubbing = false;
        incrementSpeed = 0;

        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();

        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }
}
