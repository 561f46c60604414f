// Stand-in for the ExoMedia fork (not served here): nothing is rendered; it only carries the media type of a source.
package com.devbrackets.android.exomedia.builder;

import com.devbrackets.android.exomedia.util.MediaUtil;

public class RenderBuilder {
    private final MediaUtil.MediaType mediaType;

    public RenderBuilder(MediaUtil.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaUtil.MediaType getMediaType() {
        return mediaType;
    }
}
