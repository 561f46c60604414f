/*
 * Maps video display modes to capitalized labels via getValue. PIP and CAST expand to longer
 * multiword labels.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum VideoScreen {
    NORMAL("Normal"),
    HALF("Half"),
    FULL("Full"),
    PIP("Picture in Picture"),
    CAST("Chromecast Mirroring"),
    FOREGROUND("Foreground"),
    BACKGROUND("Background");

    private final String value;

    VideoScreen(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
