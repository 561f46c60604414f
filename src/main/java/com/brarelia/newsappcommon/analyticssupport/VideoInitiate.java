/*
 * Maps how video playback began (automatic, continuous or manual) to a lowercase label via
 * getValue.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum VideoInitiate {
    AUTO("auto"),
    CONTINUOUS("continuous"),
    MANUAL("manual");

    private final String value;

    VideoInitiate(String value) {
        this.value = value;
    }

    public final String getValue() { return value; }
}
