/*
 * Media player that also exposes its audio item info and the analytics VideoScreen in use.
 */
package com.brarelia.newsappcommon.media;

import com.brarelia.newsappcommon.analyticssupport.VideoScreen;
import com.brarelia.newsappcommon.model.structures.NBCAudioInfo;

public interface NBCAudioPlayer extends NBCMediaPlayer {

    NBCAudioInfo getAudioInfo();

    VideoScreen getCurrentVideoScreen();

}
