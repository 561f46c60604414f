/*
 * Maps event categories to the fixed labels returned by getValue. Most labels start with an
 * uppercase group word such as FEATURE, ERROR or DATABASE.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum EventCategory {
    UX_EVENT("UX Event"),
    KPI_EVENT("KPI Event"),
    CAST_BEHAVIOR("CAST Behavior"),
    NOTIFICATION_BEHAVIOR("NOTIFICATION Behavior"),
    STORYLINE_EVENT("FEATURE StorylineBrowser"),
    ERROR_EVENT("ERROR Event"),
    /**
     * This label extends the ERROR Event text with a suffix rather than starting a new group word.
     */
    ERROR_EVENT_MISSING_STORIES("ERROR Event Android Missing Stories"),
    FEATURE_TABS("FEATURE Tabs"),
    FEATURE_STORYLINE_CELL("FEATURE In-Depth Tab"),
    FEATURE_SHOW_CELL("FEATURE Show Tab"),
    FEATURE_SECTION_CELL("FEATURE Sections Tab"),
    FEATURE_BACK_BUTTON("FEATURE Back Button"),
    DATABASE_BEHAVIOR("DATABASE Behavior");

    private final String value;

    EventCategory(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
