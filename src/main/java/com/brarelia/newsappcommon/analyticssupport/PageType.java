/*
 * Maps page kinds to labels via getValue. HISTORY and SAVED are capitalized and the rest are
 * lowercase.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum PageType {
    FRONT("front"),
    TAB("tab"),
    ARTICLE("article"),
    VIDEO("video"),
    STORYLINE("storyline"),
    VIDEO_PLAYER("video player"),
    SLIDESHOW("slideshow"),
    PAST_BROADCAST("past broadcast"),
    HISTORY("History"),
    SAVED("Saved"),
    /**
     * This label is lowercase, while PageName.SEARCH is capitalized, so the two enums give
     * different strings for search.
     */
    SEARCH("search"),
    EXTERNAL("external property"),
    DIGEST_BLOCK("block"),
    GALLERY("gallery"),
    UNKNOWN("");

    private final String value;

    PageType(String value) {
        this.value = value;
    }

    public final String getValue() { return value; }
}
