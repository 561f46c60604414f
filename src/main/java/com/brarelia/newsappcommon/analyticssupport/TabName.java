/*
 * Maps tabs to display labels via getValue. Labels need not echo the names: STORYLINES gives
 * In-Depth and SHOW gives On Show.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum TabName {
    EPISODES("Episodes"),
    STORYLINES("In-Depth"),
    SHOWS("Shows"),
    SECTIONS("Sections"),
    DISCOVER("discover"),
    HOME("Home"),
    ME("Me"),
    SHOW("On Show"),
    VIDEOS("Videos"),
    NOTIFICATION("notification");

    private final String value;

    TabName(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
