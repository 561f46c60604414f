/*
 * Media player that also exposes its video item info and the analytics VideoScreen in use.
 */
package com.brarelia.newsappcommon.media;

import com.brarelia.newsappcommon.analyticssupport.VideoScreen;
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo;

public interface NBCVideoPlayer extends NBCMediaPlayer {

    VideoScreen getCurrentVideoScreen();

    NBCVideoInfo getVideoInfo();
}
