// Stand-in for the YouTube Android Player API (not served here): loads a video's thumbnail into its view.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);

    void release();
}
