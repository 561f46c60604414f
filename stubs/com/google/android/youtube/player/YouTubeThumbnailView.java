// Stand-in for the YouTube Android Player API (not served here): an image view whose initialization fails, as the service can't be reached.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Answers later on the main thread with onInitializationFailure and the service's result. */
    public void initialize(String developerKey, final OnInitializedListener listener) {
        final YouTubeInitializationResult result =
                YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubeThumbnailView.this, result);
            }
        });
    }
}
