// Stand-in for the ExoMedia fork (not served here): the media types the callers name, with their MIME types.
package com.devbrackets.android.exomedia.util;

public final class MediaUtil {
    private MediaUtil() {
    }

    public enum MediaType {
        HLS("application/x-mpegURL"),
        MP4("video/mp4");

        public final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }
    }
}
