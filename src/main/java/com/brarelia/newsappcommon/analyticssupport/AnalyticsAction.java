/*
 * Maps each tracked user action to the label returned by getValue. The string, not the constant
 * name, is what callers receive. Renaming a constant therefore changes nothing outside, while
 * editing a label does. Early labels are title-cased and often name a device class or feature
 * area, such as Phone Menu - Open. Later groups switch to short lowercase phrases like modal open
 * or swipe left.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum AnalyticsAction {
    /**
     * Constant names and labels can differ: SLIDESHOW_PAGE yields Slideshow Swipe.
     * SLIDE_SHOW_START is a separate constant from SLIDESHOW_START further down.
     */
    SLIDE_SHOW_START("Slideshow Start"),
    SLIDESHOW_PAGE("Slideshow Swipe"),
    /**
     * Clip lifecycle labels. Most carry a VOD prefix, but the ad pause, play and start labels
     * below begin with Clip Ad.
     */
    VIDEO_CLIP_LOAD("VOD Clip Load"),
    VIDEO_CLIP_UNLOAD("VOD Clip Unload"),
    VIDEO_SESSION_START("VOD Session Start"),
    VIDEO_CLIP_START("VOD Clip Start"),
    VIDEO_CLIP_END("VOD Clip Complete"),
    VIDEO_CLIP_PAUSE("VOD Clip Pause"),
    VIDEO_CLIP_AD_PAUSE("Clip Ad Pause"),
    VIDEO_CLIP_AD_PLAY("Clip Ad Play"),
    VIDEO_CLIP_AD_START("Clip Ad Start"),
    VIDEO_CLIP_AD_END("VOD Clip Ad Complete"),
    VIDEO_CLIP_SCRUB("VOD Clip Rewind/Scrub"),
    VIDEO_CLIP_SCRUB_COMPLETE("VOD Clip Rewind/Scrub Complete"),
    VIDEO_CLIP_TV_OFF("VOD Clip TV Off"),
    LINK_TRACKING("Playlist Link Track"),
    CLICKED_SHARE_NEWS_ITEM("Social Share"),
    CLICKED_SAVE_NEWS_ITEM("Save For Later"),
    BACK_FROM_FRONT("From Front"),
    BACK_FROM_STORY("From Story"),
    /**
     * Story-open timing buckets labelled 3 to 6 s, 6 to 10 s and over 10 s. The enum only holds
     * the labels; picking a bucket from a measured duration happens outside it.
     */
    UPDATE_TIME_SHORT("Opening Story Took From 3 To 6s"),
    UPDATE_TIME_MED("Opening Story Took From 6 To 10s"),
    UPDATE_TIME_LONG("Opening Story Took Longer Than 10s"),
    STORY("Individual Story"),
    FULL_COVERAGE("Full Coverage"),
    DATABASE_SIZE("Model Database Size"),
    /**
     * Save, menu and open-item actions come in Phone and Tablet pairs with identical wording after
     * the device word, e.g. PHONE_SAVE and TABLET_SAVE.
     */
    PHONE_SAVE("Phone Save - Saved"),
    PHONE_UNSAVE("Phone Save - Removed from Saved"),
    TABLET_SAVE("Tablet Save - Saved"),
    TABLET_UNSAVE("Tablet Save - Removed from Saved"),
    STORY_OPEN("Story Open"),
    STORY_OPEN_ERROR("Story Open Error"),
    STORY_LOAD_ERROR("Story Load Error"),
    STORY_FINISH("Story Load Finish"),
    STORY_FINISH_BLANK("Story Load Finish Blank"),
    PHONE_MENU_OPEN("Phone Menu - Open"),
    PHONE_MENU_OPEN_SAVED("Phone Menu - Open Saved"),
    PHONE_MENU_OPEN_HISTORY("Phone Menu - Open History"),
    PHONE_MENU_OPEN_SETTINGS("Phone Menu - Open Settings"),
    TABLET_MENU_OPEN("Tablet Menu - Open"),
    TABLET_MENU_OPEN_SAVED("Tablet Menu - Open Saved"),
    TABLET_MENU_OPEN_HISTORY("Tablet Menu - Open History"),
    TABLET_MENU_OPEN_SETTINGS("Tablet Menu - Open Settings"),
    PHONE_OPEN_FROM_SAVED("Phone Save - Open Item from Saved"),
    PHONE_OPEN_FROM_HISTORY("Phone History - Open Item from History"),
    PHONE_OPEN_FROM_SEARCH("Phone Search - Open Item from Search"),
    TABLET_OPEN_FROM_SAVED("Tablet Save - Open Item from Saved"),
    TABLET_OPEN_FROM_HISTORY("Tablet History - Open Item from History"),
    TABLET_OPEN_FROM_SEARCH("Tablet Search - Open Item from Search"),
    PHONE_LAUNCH("Phone - App Launch"),
    TABLET_LAUNCH("Tablet - App Launch"),
    PHONE_PAGE_CHANGE("Phone PV - Next/Prev"),
    TABLET_PAGE_CHANGE("Tablet PV - Next/Prev"),
    /**
     * Settings labels follow an area - screen - result pattern, for example Notifications -
     * Settings - Enabled.
     */
    ENABLE_QUIET_TIME("Notifications Quiet Time - Settings - Enabled"),
    DISABLE_QUIET_TIME("Notifications Quiet Time - Settings - Disabled"),
    DISABLE_NOTIFICATIONS("Notifications - Settings - Disabled"),
    ENABLE_NOTIFICATIONS("Notifications - Settings - Enabled"),
    SYSTEM_NOTIFICATIONS("Notifications - Settings - Went To System Settings"),
    SHARE_NOTIFICATION("Notifications - Interactive - Share"),
    OPEN_NOTIFICATION("Notifications - Interactive - Open"),
    PUSH_SETTINGS_MENU("Settings - Open From Menu"),
    PUSH_SETTINGS_ONBOARDING("Settings - Open From Onboarding"),
    PUSH_SETTINGS_FRONT_PROMO("Settings - Open From Front Promo"),
    PUSH_SETTINGS_ARTICLE_PROMO("Settings - Open From Article Promo"),
    PUSH_SETTINGS_NOTIFICATION("Settings - Open From Notification"),
    PUSH_TAG_SUBSCRIBED("Push Tag Subscribed"),
    PUSH_TAG_UNSUBSCRIBED("Push Tag Unsubscribed"),
    CAST_CONNECTED("Cast Device Connected"),
    CAST_DISCONNECTED("Cast Device Disconnected"),
    CAST_VIDEO("Casted Video"),
    PAGE_NEXT("Next"),
    PAGE_PREV("Previous"),
    STORYLINE_NEXT("Storyline Next"),
    STORYLINE_PREV("Storyline Previous"),
    /**
     * Each error label begins with Error: followed by the failure.
     */
    ERROR_VIDEO_STOPPED_PLAYING("Error: Video Stopped Playing"),
    ERROR_VIDEO_DIDNOT_START("Error: Video Did Not Start Playing"),
    ERROR_EXOPLAYER("Error: Exoplayer Error"),
    ERROR_NO_CAPTIONS("Error: No Captions Available"),
    ERROR_SHARE_FAILED("Error: Failed To Share Item"),

    /**
     * From here labels are short lowercase phrases, apart from Open and Section, which are
     * capitalized.
     */
    OPEN("Open"),
    SECTION("Section"),
    DIGEST_CLOSE("block close"),
    DIGEST_COMPLETE("block complete"),
    DIGEST_SWIPE("block swipe"),
    SEARCH_INITIATE("search initiate"),
    SEARCH_COMPLETE("search complete"),
    LIVE_AUDIO_NOTIFICATION_CLICK("audio notification player"),
    LIVE_AUDIO_PROMO_CLICK("audio promo"),
    LIVE_AUDIO_NAV_MENU_CLICK("audio navigation menu"),

    MODAL_OPEN("modal open"),
    MODAL_CLOSE("modal close"),
    MODAL_CLICK("modal click"),

    NOTIFICATION_OPEN("notification open"),
    NOTIFICATION_ENABLED("notification enabled"),
    NOTIFICATION_DISABLED("notification disabled"),
    QUIET_TIME_ENABLED("quiet time enabled"),
    QUIET_TIME_DISABLED("quiet time disabled"),
    VIDEO_PREVIEW_ENABLED("preview enabled"),
    VIDEO_PREVIEW_DISABLED("preview disabled"),
    NEW_QUIET_TIME("new quiet time set"),
    /**
     * These four labels are single words or directions without a slideshow prefix, unlike the
     * Slideshow Start label of SLIDE_SHOW_START.
     */
    SLIDESHOW_START("start"),
    SLIDESHOW_SWIPE_LEFT("swipe left"),
    SLIDESHOW_SWIPE_RIGHT("swipe right"),
    SLIDESHOW_COMPLETE("complete"),
    ARTICLE_SHARE("article share"),
    VIDEO_SHARE("video share"),
    GALLERY_SHARE("gallery share");

    private final String value;

    AnalyticsAction(String value) {
        this.value = value;
    }

    /**
     * Returns the label exactly as declared, e.g. Phone - App Launch for PHONE_LAUNCH.
     */
    public final String getValue() { return value; }
}
