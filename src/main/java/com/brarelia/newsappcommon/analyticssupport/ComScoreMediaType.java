/*
 * Pairs two media kinds, video and ad, with short code strings returned by getValue.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum ComScoreMediaType {
    VIDEO("vc11"),
    AD("va11");

    private final String value;

    ComScoreMediaType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
