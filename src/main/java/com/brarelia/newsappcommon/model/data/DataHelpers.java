/*
 * Central table of string keys plus a few static converters: it turns a wrapped millisecond date
 * into a long, text into an Android Uri, an item URL into a numeric id, and notification tags into
 * preference keys and back. The class keeps no state. The two tag methods share one resource
 * prefix and act as inverses. toDate, toUrl and toNewsItemId return a sentinel (-1 or null) for
 * null input instead of throwing.
 */
package com.brarelia.newsappcommon.model.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brarelia.newsappcommon.R;

import java.util.Locale;

/**
 * All members are static, so callers use the class without creating an instance.
 */
public class DataHelpers {

    public static final String ID =  "id";
    public static final String TITLE =  "title";
    public static final String COVER_TITLE =  "coverTitle";
    public static final String URL = "url";
    public static final String DESCRIPTION = "description";
    public static final String LAST_PUBLISHED_AT_UTC = "lastPublishedAtUtc";
    public static final String BRAND = "brand";
    public static final String CONTENTSOURCE = "contentSrc";
    public static final String SECTION = "section";
    public static final String SUBSECTION = "subSection";
    /**
     * Unlike most keys here, this value starts with a capital letter; String comparison is
     * case-sensitive, so it does not equal "primarySection".
     */
    public static final String PRIMARY_SECTION = "PrimarySection";
    public static final String PUBLISHED = "published";
    public static final String MODEL_LAST_UPDATED = "modelLastUpdated";
    public static final String CONTENT_LKG_INDEX = "contentLKGIndexAndroid";

    public static final String PRIMARY_TOPIC = "PrimaryTopic";
    /**
     * Unlike the other keys, this value carries a trailing '=', so text matched against it must
     * include the equals sign.
     */
    public static final String DATA_URL =  "data-url=";

    public static final String ORIGINAL_URL = "OriginalUrl";
    public static final String GROUP = "group";
    public static final String PRIORITY = "priority";
    public static final String AD_CATEGORY = "adCategory";

    public static final String ARTICLE_TYPE = "articleType";
    public static final String SLIDESHOWS = "Slideshow";
    public static final String VIDEO = "Video";
    public static final String VIDEO_DURATION =  "videoDuration";
    public static final String RECIPE =  "Recipe";
    public static final String REFERENCES = "references";

    public static final String STORYLINE_MENU_COUNT = "numStorylinesInMenu";

    // Gallery
    public static final String MEDIALIST = "mediaList";
    public static final String CAPTION = "caption";
    public static final String FILEPATH = "filePath";
    public static final String CAPTIONS = "captions";
    public static final String SRT = "srt";

    public static final String QUERY = "query";
    public static final String COPYRIGHT = "copyright";
    public static final String CONTENT = "content";
    public static final String RELATEDCONTENT = "relatedContent";

    public static final String TAGS = "tags";
    public static final String SUMMARY = "summary";
    public static final String GRAPHICWARNING = "graphicWarning";
    public static final String KEYWORDS = "keywords";
    public static final String NOTIFICATION_TAGS = "notificationTags";
    public static final String UPDATED = "updated";

    public static final String AD_INTERVAL = "adInterval";

    public static final String AD_MANIFEST_LOOKUP = "adManifestLookup";
    public static final String BREAKING_NEWS = "breaking_news";

    // SOCIAL
    public static final String TWITTER_KEY = "kTwitterConsumerKey";
    public static final String TWITTER_SECRET = "kTwitterConsumerSecret";
    public static final String BITLY_LOGIN = "kBitlyLogin";
    public static final String BITLY_API_KEY = "kBitlyAPIKey";
    public static final String BITLY_API_URL = "kBitlyAPIUrl";
    public static final String GOOGLE_READER_ID = "kGoogleReaderId";
    public static final String GOOGLE_READER_KEY = "kGoogleReaderKey";

    // Omniture
    public static final String OMNITURE_ID_DEV =  "omnitureSuiteDevelopment";
    public static final String OMNITURE_ID_PROD =  "omnitureSuiteProduction";
    public static final String GOOGLE_PLAY_APP =  "googlePlayApp";
    public static final String KINDLE_APP =  "kindleApp";
    public static final String FEED_UPDATE_INTERVAL = "feedUpdateInterval";
    public static final String TABLET_STORY_PEEK_DELAY = "tabletStoryPeekDelayTime";
    public static final String SHOW_LOWRES_PREROLL = "showAudioOnlyPrerollAds";

    public static final String PLAYLIST_TYPE = "playlistType";
    /**
     * Begins with a dot, so it works as a suffix appended to another string rather than as a
     * standalone key.
     */
    public static final String INTERNAL_SEARCH_SUFFIX = ".int";
    public static final String ADS_ENABLED = "ads_enabled";
    public static final String AD_LOOKUP = "adLookup";
    public static final String EXCLUDE_EXTERNAL_LINK = "excludeAsExternalLinkDomain";
    public static final String AD_SLIDESHOW_PHONE_A = "adSlideshowPhoneA";
    public static final String AD_SLIDESHOW_PHONE_B = "adSlideshowPhoneB";
    public static final String AD_SLIDESHOW_TABLET_A = "adSlideshowTabletA";
    public static final String AD_SLIDESHOW_TABLET_B = "adSlideshowTabletB";
    public static final String AD_ADHESION_TABLET_Y = "adAdhesionTabletY";
    public static final String AD_ADHESION_TABLET_X_PORTRAIT = "adAdhesionTabletXPortrait";
    public static final String AD_ADHESION_TABLET_X_LANDSCAPE = "adAdhesionTabletXLandscape";
    public static final String LATEST_VERSION = "latestVersion";
    public static final String UPGRADE_MESSAGE = "upgradeMessage";

    public static final String SLIDE_INTERVAL = "slideInterval";
    public static final String URBAN_AIRSHIP_DEVELOPMENT_KEY = "kUrbanAirshipKeyDev";
    public static final String URBAN_AIRSHIP_DEVELOPMENT_SECRET = "kUrbanAirshipSecretDev";
    public static final String URBAN_AIRSHIP_PRODUCTION_KEY = "kUrbanAirshipKey";
    public static final String URBAN_AIRSHIP_PRODUCTION_SECRET = "kUrbanAirshipSecret";
    /**
     * This key contains spaces, and any exact string lookup using it must include them as written.
     */
    public static final String URBAN_AIRSHIP_GCM_SENDER_ID = "kUrbanAirshipGCM sender id";

    public static final String CLIENT_ID = "ClientId";
    public static final String PASSWORD = "Password";

    public static final String FORCE_SECTION_LABELS_TO_UPPER = "forceSectionLabelsToUpper";
    public static final String SLIDE_AD_INTERVAL = "adIntervalSlideshow";
    public static final String SLIDE_AD_START = "adIntervalSlideshowStartCount";
    public static final String CAPTION_LINKS = "captionLinks";

    // Recipe
    public static final String INGREDIENT_SECTION = "ingredientSection";
    public static final String BAKING_DIRECTIONS = "bakingDirections";
    public static final String SERVING_DIRECTIONS = "servingDirections";
    public static final String SERVING_SIZE = "servingSize";
    public static final String TIPS = "tips";
    public static final String RECIPE_INTRO = "recipeIntro";

    public static final String TAG_SET_TAG = "TagSetTag";
    public static final String SOURCE_NAME = "sourceName";

    public static final String EXPIRE_AT_UTC = "expireAtUtc";
    public static final String EMBARGO_UNTIL_UTC = "embargoUntilUtc";

    // Content Providers
    public static final String ID_COLUMN = "_id";

    public static final String MAINART = "mainArt";

    public static final String SCHEMA = "schema";
    public static final String VERSION = "Version";
    public static final String SOURCE = "source";
    public static final String DOCUMENT_SOURCE = "documentSource";

    public static final String LINKS = "links";
    public static final String BYLINE = "byline";
    public static final String TYPE = "type";
    public static final String IMAGE = "Image";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String ALTTEXT = "altText";
    public static final String NUMITEMS = "numItems";
    public static final String LOCAL_ASSETS_VERSION = "localAssetsVersion";
    public static final String STORYLINE = "Storyline";
    public static final String INTERVAL = "Interval";
    public static final String ENTRIES = "entries";
    public static final String IMAGE_HINT = "imageHint";
    public static final String TAG = "tag";
    public static final String NATIVE_AD = "NativeAd";
    public static final String NATIVE_WIDTH = "nativeWidth";
    public static final String NATIVE_HEIGHT = "nativeHeight";
    public static final String ENTRY = "Entry";
    public static final String LAST_MODIFIED_AT_UTC = "lastModifiedAtUtc";
    public static final String LABEL = "label";
    public static final String NAME = "name";
    public static final String NEWSITEMS_DB_VERSION = "newsItemsDBVersionPref";

    // Parses the milliseconds between '(' and '+', e.g. "/Date(1234567890+0000)/"; -1 if absent or invalid
    public static long toDate(String dateString) {

        // TextUtils.isEmpty treats both null and "" as empty, so either one falls through to -1
        // without the string being read.
        if(!TextUtils.isEmpty(dateString)) {

            // Both indexOf calls find the first occurrence; for "/Date(1234567890+0000)/" start is
            // 5 and end is 16, so substring(6, 16) yields "1234567890".
            int start = dateString.indexOf('(');
            int end = dateString.indexOf('+');

            // A string with no '(' or no '+' ends here; an offset written with '-', as in
            // "(1234567890-0500)", has no '+' and so returns -1.
            if (start != -1 && end != -1) {
                try {
                    return Long.parseLong(dateString.substring(start + 1, end));
                } catch (NumberFormatException nfe) {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns null for null or empty text; otherwise Uri.parse builds the Uri without validating
     * it, so malformed text still yields a non-null Uri.
     */
    public static Uri toUrl(String urlString) {
        Uri uri = null;

        if(!TextUtils.isEmpty(urlString))
            uri = Uri.parse(urlString);

        return uri;

    }

    /**
     * Derives an int id by hashing the URL after removing the fixed prefix and lowercasing it, so
     * the full and bare forms of the same address, in any letter case, get the same id.
     */
    public static Integer toNewsItemId(String url) {
        if (url == null) {
            return null;
        }

        // String.replace removes every occurrence of the prefix, not only a leading one. Locale.US
        // keeps the lowercasing independent of the device language, for example the Turkish
        // dotless i rules. A URL equal to the prefix alone leaves "", which hashes to 0.
        return Integer.valueOf(url.replace("http://www.news-site.example/id/", "").toLowerCase(Locale.US).hashCode());
    }

    /**
     * Builds the preference key by putting the notifications prefix from string resources in front
     * of the tag; a null tag yields the prefix followed by "null".
     */
    public static String tagToTagPreference(Context context, String tag) {

        String prefix = context.getResources().getString(R.string.pref_key_notifications);

        return prefix + tag;
    }

    /**
     * Reverses tagToTagPreference by deleting the prefix. Because replace removes every
     * occurrence, a tag that itself contains the prefix text does not round-trip, and a null
     * argument throws NullPointerException.
     */
    public static String tagPreferenceToTag(Context context, String tagPreference) {

        String prefix = context.getResources().getString(R.string.pref_key_notifications);

        return tagPreference.replace(prefix, "");
    }

}
