/*
 * Builds a platform MediaSession from a context, a tag and an options bundle through one static
 * call.
 */
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;

public abstract /* synthetic */ class MediaSessionCompat$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ MediaSession m(Context context, String tag, Bundle options) {
        return new MediaSession(context, tag, options);
    }
}
