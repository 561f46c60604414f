/*
 * Maps each analytics context-data field to the fixed string key returned by getValue. Most keys
 * share the news. prefix. CHANNEL and AD_PLAYERNAME use a.media. instead. The video group at the
 * end carries bare keys with no prefix. Each constant's key is set once by the constructor and
 * never changes.
 */
package com.brarelia.newsappcommon.analyticssupport;

public enum AdobeContextData {
    /**
     * Time, app and connection keys. Callers see only the literal string, so renaming a constant
     * leaves the key unchanged, but editing the string changes it.
     */
    APP("news.app"),
    MINUTE("news.minute"),
    HOUR("news.hour"),
    DAY("news.day"),
    DATE("news.date"),
    APP_VERSION("news.appversion"),
    PLATFORM("news.platform"),
    NETWORK("news.network"),

    CLIP_TV_OFF("news.videocliptvoff"),
    LINK_TRACKING("news.linktracking"),
    LINK_LOCATION("news.linklocation"),
    LINK_POSITION("news.linkposition"),
    SOCIAL("news.social"),
    SOCIAL_PLATFORM("news.socialplatform"),
    SOCIAL_ACTION("news.socialaction"),
    SLIDE_SHOW_START("news.slideshowstart"),
    SLIDE_SHOW_SWIPE("news.slideshowswipe"),
    SEARCH_TERM("news.searchterm"),
    PAGE_EVENTS("news.pageevents"),
    PAGE_NAME("news.pagename"),
    PAGE_TYPE("news.pagetype"),
    NEW_PAGE_TYPE("news.newpagetype"),
    CONTENT_TYPE("news.contenttype"),
    CONTENT_CATEGORY("news.contentcategory"),
    VERTICAL_NAME("news.verticalname"),
    BLOCK_POSITION("news.blockposition"),
    BLOCK_LABEL("news.blocklabel"),
    SUBCAT_1("news.subcat1"),
    PLAYLIST("news.playlist"),
    PLAYLIST_ID("news.playlistid"),
    AUTHOR("news.author"),
    PUBLISHED("news.publishdate"),
    /**
     * This key and AD_PLAYERNAME sit under a.media. rather than news. AD_PLAYERNAME also keeps
     * mixed case, so not every key is lowercase.
     */
    CHANNEL("a.media.channel"),
    NOTIFICATION_TITLE("news.notificationtitle"),
    NOTIFICATION_TAG("news.notificationstoriestofollow"),
    NOTIFICATION_STATUS("news.notificationstatus"),
    AD_PLAYERNAME("a.media.ad.playerName"),
    SERVER("news.server"),
    OMNITURE_ID("news.omnitureid"),
    LANGUAGE("news.language"),
    SILENT_MODE_ACTION("news.silentmodeaction"),
    SILENT_MODE_START("news.silentmodestart"),
    SILENT_MODE_END("news.silentmodeend"),
    VIDEO_PREVIEWS("news.videopreviewsstatus"),
    VIDEO_PREVIEWS_TOGGLE("news.videopreviewstoggle"),
    DIGEST_IMAGE_POSITION("news.blockimageposition"),
    SLIDESHOW_ACTION("news.slideshowaction"),
    SLIDESHOW_NAME("news.slideshowname"),
    SLIDESHOW_NUMBER("news.slideshownumber"),

    /**
     * From here on keys have no news. prefix, so VIDEO_MINUTE and VIDEO_APP stay distinct strings
     * from MINUTE and APP above.
     */
    VIDEO_STATUS("videostatus"),
    VIDEO_SCREEN("videoscreen"),
    VIDEO_CONTENT_CATEGORY("videopagecontentcategory"),
    VIDEO_CONTENT_SOURCE("videocontentsource"),
    VIDEO_TITLE("videotitle"),
    VIDEO_GUID("videoguid"),
    VIDEO_PUBLISH_DATE("videopublishdate"),
    VIDEO_INITIATE("videoinitiate"),
    VIDEO_PROGRAM("videoprogram"),
    VIDEO_MINUTE("videominute"),
    VIDEO_HOUR("videohour"),
    VIDEO_DAY("videoday"),
    VIDEO_DATE("videodate"),
    VIDEO_APP("videoapp"),
    VIDEO_APP_VERSION("videoappversion"),
    VIDEO_PLATFORM("videoplatform"),
    VIDEO_NETWORK("videonetwork"),
    VIDEO_CONTENT_RATING("videocontentrating"),
    VIDEO_STREAM_COUNT("videostreamcount");

    private final String value;

    AdobeContextData(String value) {
        this.value = value;
    }

    /**
     * Returns the key exactly as declared, e.g. news.date for DATE.
     */
    public final String getValue() { return value; }
}
