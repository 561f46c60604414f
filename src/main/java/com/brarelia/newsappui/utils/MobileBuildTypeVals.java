package com.brarelia.newsappui.utils;

/**
 * Values that differ per build type of a mobile app.
 */
public interface MobileBuildTypeVals {

    /**
     * The YouTube API key; null or empty turns the YouTube thumbnails off.
     */
    String getYouTubeKey();
}
