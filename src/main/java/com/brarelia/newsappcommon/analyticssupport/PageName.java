/*
 * Maps page names to labels via getValue. The three list pages are capitalized; the two digest
 * pages are lowercase.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum  PageName {
    HISTORY("History"),
    SAVED("Saved"),
    SEARCH("Search"),
    DIGEST_INTRO("intro"),
    DIGEST_OUTRO("outro");

    private final String value;

    PageName(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
