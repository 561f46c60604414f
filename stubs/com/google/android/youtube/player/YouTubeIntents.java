// Stand-in for the YouTube Android Player API (not served here): builds a real ACTION_VIEW intent for the video's watch page.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";
    static final String EXTRA_FINISH_ON_ENDED = "finish_on_ended";

    private YouTubeIntents() {
    }

    /** ACTION_VIEW on https://www.youtube.com/watch?v=ID, with the two options as boolean extras. */
    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
            boolean fullscreen, boolean finishOnEnd) {
        Uri uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId)
                .build();
        return new Intent(Intent.ACTION_VIEW, uri)
                .putExtra(EXTRA_FORCE_FULLSCREEN, fullscreen)
                .putExtra(EXTRA_FINISH_ON_ENDED, finishOnEnd);
    }
}
