/*
 * An abstract class in the session package that declares no members or behavior.
 */
package android.support.v4.media.session;

public abstract /* synthetic */ class PlaybackStateCompat$$ExternalSyntheticApiModelOutline0 {
}
