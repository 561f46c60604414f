/*
 * Declares an empty final class with no members in this package.
 */
package com.brarelia.newsappcommon.video;

public final class VideoErrorListenersKt {
}
