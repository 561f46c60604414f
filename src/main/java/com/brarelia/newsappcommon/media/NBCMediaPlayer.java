/*
 * Common player contract; getProgress reports playback progress as a long.
 */
package com.brarelia.newsappcommon.media;

public interface NBCMediaPlayer {

    long getProgress();

}
