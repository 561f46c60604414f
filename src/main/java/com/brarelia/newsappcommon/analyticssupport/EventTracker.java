/*
 * Sends analytics for the app's page views and user actions, and starts comScore.
 * setupPersistedOmnitureProps fills two static maps of device and app values once.
 * setTrackPropsAndEvars clears the analytics object, adds those maps back and then adds the values
 * of the current item, so each call carries only the current item's values. A page view goes
 * through trackPageView and then a follow-up PV, KPI or UX event chosen by page type. Most KPI, UX
 * and PV events send a first-time flag that getEventValue keeps in shared preferences, so the flag
 * survives restarts. Every public entry point does nothing while GlobalVals.analytics is null,
 * except setupPersistedOmnitureProps and trackEventComscoreStart.
 */
package com.brarelia.newsappcommon.analyticssupport;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.comscore.analytics.comScore;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.SplitScreenPosition;

import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers for Omniture page view and event tracking and comScore start-up.
 */
@SuppressLint("UseSparseArrays")
public class EventTracker {
    // util helpers
    private static SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

    // these will hold values of props and evars to save for later
    private static HashMap<Integer, String> persistentProps = new HashMap<Integer, String>();
    /**
     * Both maps are keyed by prop or evar number and are filled only by
     * setupPersistedOmnitureProps. setTrackPropsAndEvars adds them back after each clear, so they
     * must be filled before the first tracked page or event.
     */
    private static HashMap<Integer, String> persistentEvars = new HashMap<Integer, String>();

    //configuration
    private final static int TRUNCATE_LENGTH = 10;

    // for android debugging
    private final static String ANDROID_DEBUG = "ANDROID_DEV4 - ";

    // Event ids
    public static final int EVENT_SHARE_NEWS_ITEM = 5;
    /**
     * Event ids are passed as the last argument of trackEvent by trackKPIEventBase. EVENT_CUSTOM
     * is the only one added to a page view itself, through addEventForOmniture.
     */
    public static final int EVENT_SLIDESHOW_V2 = 16;
    public static final int EVENT_SAVE_NEWS_ITEM = 42;
    public static final int EVENT_CUSTOM = 35;
    public static final int EVENT_VIDEO_START = 24;
    public static final int EVENT_VIDEO_COMPLETE = 29;
    public static final int EVENT_ORIENTATION_CHANGE = 50;
    public static final int EVENT_LAUNCH_VID_LANDING = 51;
    public static final int EVENT_LAUNCH_SS_LANDING = 52;
    public static final int EVENT_LANDING_PAGE_PV = 53;


    // KPI event names and event categories
    private final static String LAUNCH_VID_LANDING = "Launch Video From Landing";
    /**
     * KPI actions, sent under the KPI_EVENT category. The category plus one of these also forms
     * the preference key that marks an action as already seen.
     */
    private final static String LAUNCH_SS_LANDING = "Launch Slideshow";
    private final static String ORIENTATION_CHANGE = "Orientation Change";
    private final static String CLICKED_SHARE_NEWS_ITEM = "Social Media Share";
    private final static String CLICKED_SAVE_NEWS_ITEM = "Save";
    private final static String VIDEO_START = "Video Start";
    private final static String VIDEO_COMPLETE = "Video Complete";
    private final static String SLIDESHOW_PAGE = "Slide View";
    private final static String KPI_EVENT = "KPI Event";
    private final static String PV_EVENT = "PV Event";
    private final static String UX_EVENT = "UX Event";
    private final static String LANDING_PAGE_PV = "Landing Page PV";

    // Event Values
    private final static String ERROR_EVENT = "ERROR Event";
    /**
     * UX action labels come in tablet and phone pairs. trackUXEventBase picks one from
     * GlobalVals.isLargeLayout, and that one also keys the first-time flag.
     */
    private final static String PHONE_SECTION_ADD = "Phone Customize - Section Add";
    private final static String PHONE_SECTION_REMOVE = "Phone Customize - Section Remove";
    private final static String TABLET_SECTION_ADD = "Tablet Customize - Section Add";
    private final static String TABLET_SECTION_REMOVE = "Tablet Customize - Section Remove";
    private final static String PHONE_MENU_OPEN = "Phone Menu - Open";
    private final static String TABLET_MENU_OPEN = "Tablet Menu - Open";
    private final static String PHONE_MENU_OPEN_SAVED = "Phone Menu - Open Saved";
    private final static String TABLET_MENU_OPEN_SAVED = "Tablet Menu - Open Saved";
    private final static String PHONE_MENU_OPEN_HISTORY = "Phone Menu - Open History";
    private final static String TABLET_MENU_OPEN_HISTORY = "Tablet Menu - Open History";
    private final static String PHONE_MENU_OPEN_SEARCH = "Phone Menu - Open Search";
    private final static String TABLET_MENU_OPEN_SEARCH = "Tablet Menu - Open Search";
    private final static String PHONE_MENU_OPEN_SETTINGS = "Phone Menu - Open Settings";
    private final static String TABLET_MENU_OPEN_SETTINGS = "Tablet Menu - Open Settings";
    private final static String PHONE_MENU_OPEN_SECTIONS = "Phone Menu - Open SECTIONS";
    private final static String PHONE_MENU_OPEN_VIDEOS = "Phone Menu - Open VIDEOS";
    private final static String TABLET_SUBMIT_SEARCH = "Tablet Search - Submit Search";
    private final static String PHONE_SUBMIT_SEARCH = "Phone Search - Submit Search";
    private final static String TABLET_RECEIVED_SEARCH_RESULTS = "Tablet Search - Received Results";
    private final static String PHONE_RECEIVED_SEARCH_RESULTS = "Phone Search - Received Results";
    private final static String TABLET_OPEN_FROM_SAVED = "Tablet Save - Open Item from Saved";
    private final static String PHONE_OPEN_FROM_SAVED = "Phone Save - Open Item from Saved";
    private final static String TABLET_OPEN_FROM_HISTORY = "Tablet History - Open Item from History";
    private final static String PHONE_OPEN_FROM_HISTORY = "Phone History - Open Item from History";
    private final static String TABLET_OPEN_FROM_SEARCH = "Tablet Search - Open Item from Search";
    private final static String PHONE_OPEN_FROM_SEARCH = "Phone Search - Open Item from Search";
    private final static String TABLET_SAVE = "Tablet Save - Saved";
    private final static String PHONE_SAVE = "Phone Save - Saved";
    private final static String TABLET_UNSAVE = "Tablet Save - Removed from Saved";
    private final static String PHONE_UNSAVE = "Phone Save - Removed from Saved";
    private final static String TABLET_LAUNCH = "Tablet - App Launch";
    private final static String PHONE_LAUNCH = "Phone - App Launch";
    private final static String PHONE_OPEN_FROM_LIST = "Phone Cover - Open Item from List";
    private final static String PHONE_OPEN_FROM_MAG = "Phone Cover - Open Item from Magnifier";
    private final static String TABLET_SPLIT_VIDEO_FULL = "Tablet Split - Video Full";
    private final static String PHONE_SPLIT_VIDEO_FULL = "Phone Split - Video Full";
    private final static String TABLET_SPLIT_VIDEO_SPLIT = "Tablet Split - Video Split";
    private final static String PHONE_SPLIT_VIDEO_SPLIT = "Phone Split - Video Split";
    private final static String TABLET_SPLIT_VIDEO_CLOSED = "Tablet Split - Video Closed";
    private final static String PHONE_SPLIT_VIDEO_CLOSED = "Phone Split - Video Closed";
    private final static String TABLET_SPLIT_VIDEO_QUARTER = "Tablet Split - Video Quarter";
    private final static String TABLET_SPLIT_AND_BROWSE = "Tablet Split - Split and Browse";
    private final static String PHONE_SPLIT_AND_BROWSE = "Phone Split - Split and Browse";
    private final static String TABLET_PAGE_CHANGE = "Tablet PV - Next/Prev";
    private final static String PHONE_PAGE_CHANGE = "Phone PV - Next/Prev";
    private final static String TABLET_SPLIT_USED_WATCH_VIDEO = "Tablet Split - Used WATCH VIDEO Button";

    /**
     * Actions for the storyline browser category. trackEventPageNext and trackEventPagePrevious
     * use these two.
     */
    private final static String PAGE_PREV = "Previous";
    private final static String PAGE_NEXT = "Next";

    /**
     * PV event actions. SAVED, HISTORY and SEARCH also match the cover section names that
     * trackPageView checks, and getPageSectionById returns them.
     */
    private final static String COVER = "Cover";
    private final static String STORY = "Story";
    private final static String LANDING_PAGE = "Landing Page";
    private final static String VIDEO = "Video";
    private final static String SLIDESHOW = "Slideshow";
    private final static String HISTORY = "History";
    private final static String SAVED = "Saved";
    private final static String SEARCH = "Search";

    /**
     * Error keys, sent under ERROR_EVENT with an optional detail string as the label.
     */
    private final static String ERROR_VIDEO_STOPPED_PLAYING = "Error: Video Stopped Playing";
    private final static String ERROR_NULL_VIDEO_URL = "Error: Null Video URL";
    private final static String ERROR_NO_CAPTIONS = "Error: No Captions Available";

    private final static String STORYLINE_EVENT = "FEATURE StorylineBrowser";
    private final static String STORYLINE_PREV = "Storyline Previous";
    private final static String STORYLINE_NEXT = "Storyline Next";

    // ERROR strings
    private final static String NETWORK_TYPE = "Network Type: ";
    /**
     * Prefix pieces joined with the network type and state into the label of
     * trackEventVideoError3.
     */
    private final static String NETWORK_STATE = "; Network State: ";

    // evars
    public static final int EVAR_CARRIER = 1;
    /**
     * Evar and prop numbers are separate sets, so one value can sit under different numbers.
     * Platform type, for example, is evar 15 but prop 7, and document id is evar 10 but prop 15.
     */
    public static final int EVAR_LANGUAGE = 2;
    public static final int EVAR_BYLINE = 3;
    public static final int EVAR_SECTION = 4;
    public static final int EVAR_SUB_SECTION = 5;
    public static final int EVAR_SUB_SUB_SECTION = 6;
    public static final int EVAR_PLATFORM_TYPE = 15;
    public static final int EVAR_PAGE_TYPE = 12;
    public static final int EVAR_DOCUMENT_ID = 10;
    public static final int EVAR_MOBILE_APP_VERSION = 7;
    public static final int EVAR_MOBILE_APP_NAME = 8;
    public static final int EVAR_MOBILE_TRAFFIC_TYPE = 16;
    public static final int EVAR_PAGE_NAME = 18;
    public static final int EVAR_TAG = 74;
    public static final int EVAR_TAGSET = 75;
    public static final int EVAR_SOCIAL_SHARE_TO = 17;
    public static final int EVAR_V2_SLIDESHOW = 22;

    // props
    public static final int PROP_CARRIER = 1;
    public static final int PROP_LANGUAGE = 2;
    public static final int PROP_BYLINE = 3;
    public static final int PROP_SECTION = 4;
    public static final int PROP_SUB_SECTION = 5;
    public static final int PROP_SUB_SUB_SECTION = 6;
    public static final int PROP_PLATFORM_TYPE = 7;
    public static final int PROP_DOCUMENT_ID = 15;
    public static final int PROP_MOBILE_APP_VERSION = 8;
    public static final int PROP_MOBILE_TRAFFIC_TYPE = 11;
    public static final int PROP_MOBILE_APP_NAME = 9;
    public static final int PROP_TAG = 74;
    public static final int PROP_V2_SLIDESHOW = 22;
    public static final int PROP_SOCIAL_SHARE_TO = 17;
    public static final int PROP_PAGE_TYPE = 16;
    public static final int PROP_TAGSET = 75;

    /**
     * Public fallback that getPageSectionById returns when the section cannot be resolved.
     */
    public static final String PAGETYPE_COVER = "cover";

    // others
    private static final String TRAFFIC_TYPE = "app";
    /**
     * Constant traffic and platform values, stored once among the persistent props and evars.
     */
    private static final String PLATFORM_TYPE = "Android";
    //////////////////////////////
    ///// Utility functions  /////
    //////////////////////////////

    /**
     * Collects the props and evars that are sent with every tracking call
     * (carrier, language, app name, traffic type, platform and app version).
     * Call once.
     */
    public static void setupPersistedOmnitureProps(Context context) {

        // The carrier name comes from the telephony service and is stored under both the carrier
        // prop and the carrier evar.
        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = systemService.getNetworkOperatorName();
        persistentProps.put(PROP_CARRIER, carrierName);
        persistentEvars.put(EVAR_CARRIER, carrierName);

        // Language is the two- or three-letter code of the default locale, read at setup time, so
        // a later locale change is not seen until this runs again.
        persistentProps.put(PROP_LANGUAGE, Locale.getDefault().getLanguage());
        persistentEvars.put(EVAR_LANGUAGE, Locale.getDefault().getLanguage());

        // App name comes from the application singleton's app values, the same source the comScore
        // and page-brand helpers use.
        persistentProps.put(PROP_MOBILE_APP_NAME, NBCApplication.getInstance().getAppVals().getAnalyticsAppName());
        persistentEvars.put(EVAR_MOBILE_APP_NAME, NBCApplication.getInstance().getAppVals().getAnalyticsAppName());

        persistentProps.put(PROP_MOBILE_TRAFFIC_TYPE, TRAFFIC_TYPE);
        persistentEvars.put(EVAR_MOBILE_TRAFFIC_TYPE, TRAFFIC_TYPE);

        persistentProps.put(PROP_PLATFORM_TYPE, PLATFORM_TYPE);
        persistentEvars.put(EVAR_PLATFORM_TYPE, PLATFORM_TYPE);

        // The version is "versionName.versionCode"; for example name 3.1 and code 42 give
        // "3.1.42".
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            persistentProps.put(PROP_MOBILE_APP_VERSION, pInfo.versionName + "." + pInfo.versionCode);
            persistentEvars.put(EVAR_MOBILE_APP_VERSION, pInfo.versionName + "." + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the stack trace is printed and the version prop and evar stay
            // unset, while the other values are still stored.
            e.printStackTrace();
        }

        // The maps are also pushed straight to the analytics object, so they apply even before the
        // first setTrackPropsAndEvars.
        GlobalVals.analytics.addPropsForOmniture(persistentProps);
        GlobalVals.analytics.addEvarsForOmniture(persistentEvars);
    }

    /**
     * Tracks a page view
     *
     * @param opts page properties
     */
    public static void trackPageView(EventTrackerProperties opts) {
        // Same as trackPageView(opts, true) except that videos and slideshows get their plain PV
        // events, not the landing-page ones.
        trackPageView(opts, false);
    }

    /**
     * Tracks a page view
     *
     * @param opts page properties
     * @param isFromLanding true if the page was opened from a landing page
     */
    public static void trackPageView(EventTrackerProperties opts, boolean isFromLanding) {
        // While no analytics object exists the whole page view, follow-up events included, is
        // skipped.
        if (GlobalVals.analytics != null) {
            // Props and evars must be set before trackPage so the page view carries this item's
            // section, type, byline, id and page name.
            setTrackPropsAndEvars(opts);

            String result = getPageName(opts);

            // Clearing events first keeps events queued by earlier calls off this page view; only
            // EVENT_CUSTOM is attached.
            GlobalVals.analytics.clearEvents();
            GlobalVals.analytics.addEventForOmniture(EVENT_CUSTOM);
            GlobalVals.analytics.trackPage(result);

            // Track Split and Browse events
            if (!(GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) && opts.pageType != null
                    && (opts.pageType.contains("cover") || opts.pageType.contains(NewsItemType.entry.name()))) {
                // Fires unless the split screen is snapped to the top and the page type contains
                // "cover" or the entry type name. This test uses case-sensitive contains, unlike
                // the case-insensitive equals checks below.
                trackEventSplitAndBrowse();
            }

            // Picks one PV or KPI follow-up by page type. A page type that matches none of the
            // branches, or a null one, gets only the page view.
            if (opts.pageType != null) {
                if (opts.pageType.equalsIgnoreCase("cover")) {
                    if (opts.pageSection != null) {
                        // A cover whose section is Saved, History or Search, in any case, gets its
                        // own PV action. Any other section, or a null one, counts as a plain cover
                        // view.
                        if (opts.pageSection.equalsIgnoreCase(SAVED)) {
                            trackEventSaved(opts.pageSection);
                        } else if (opts.pageSection.equalsIgnoreCase(HISTORY)) {
                            trackEventHistory(opts.pageSection);
                        } else if (opts.pageSection.equalsIgnoreCase(SEARCH)) {
                            trackEventSearch(opts.pageSection);
                        } else {
                            trackEventCover(opts.pageSection);
                        }
                    } else {
                        trackEventCover(opts.pageSection);
                    }
                } else if (opts.pageType.equalsIgnoreCase(NewsItemType.entry.name())) {
                    // Story, video and slideshow PV events use the page title as the label, not
                    // the section, despite the parameter name in the helpers.
                    trackEventStory(opts.pageTitle);
                } else if (opts.pageType.equalsIgnoreCase(NewsItemType.video.name())) {
                    // From a landing page, a video or slideshow sends the landing-page KPI and PV
                    // events in place of its own PV event.
                    if ((isFromLanding)) {
                        trackEventLandingPagePV(opts);
                    } else {
                        trackEventVideo(opts.pageTitle);
                    }
                } else if (opts.pageType.equalsIgnoreCase(NewsItemType.slideshow.name())) {
                    if ((isFromLanding)) {
                        trackEventLandingPagePV(opts);
                    } else {
                        trackEventSlideshow(opts.pageTitle);
                    }
                }
            }
        }
    }

    /**
     * Tracks a page view for a news item
     *
     * @param currentItem
     */
    public static void trackPageView(NewsItem currentItem) {
        // A null item produces empty properties, so the page name is "" and no follow-up event
        // fires because pageType is null.
        trackPageView(extractTrackPropertiesFromNewsItem(currentItem), false);
    }

    /**
     * Tracks a page view for a news item
     *
     * @param currentItem
     * @param isFromLanding true if the item was opened from a landing page
     */
    public static void trackPageView(NewsItem currentItem, boolean isFromLanding) {
        trackPageView(extractTrackPropertiesFromNewsItem(currentItem), isFromLanding);
    }

    /////////////////////////////////////////////////////
    ////  Helper functions to find page names, trackprops and trackevar
    /////////////////////////////////////////////////////

    // helper method to set common params
    private static void setTrackPropsAndEvars(EventTrackerProperties opts) {

        // Clearing first keeps props and evars from the previous item off this call; the
        // persistent ones are then added back.
        GlobalVals.analytics.clearProps();
        GlobalVals.analytics.clearEvars();

        GlobalVals.analytics.addPropsForOmniture(persistentProps);
        GlobalVals.analytics.addEvarsForOmniture(persistentEvars);

        // Each optional field is added only when non-null and non-empty, so a missing byline
        // leaves that prop unset rather than empty.
        if (opts.pageSection != null && opts.pageSection.length() > 0) {
            GlobalVals.analytics.addPropForOmniture(PROP_SECTION, opts.pageSection);
            GlobalVals.analytics.addEvarForOmniture(EVAR_SECTION, opts.pageSection);
        }
        if (opts.pageType != null && opts.pageType.length() > 0) {
            // Page type is lowercased with Locale.US so the result does not depend on the device
            // locale's case rules.
            GlobalVals.analytics.addPropForOmniture(PROP_PAGE_TYPE, opts.pageType.toLowerCase(Locale.US));
            GlobalVals.analytics.addEvarForOmniture(EVAR_PAGE_TYPE, opts.pageType.toLowerCase(Locale.US));
        }
        if (opts.pageSubSection != null && opts.pageSubSection.length() > 0) {
            GlobalVals.analytics.addPropForOmniture(PROP_SUB_SECTION, opts.pageSubSection);
            GlobalVals.analytics.addEvarForOmniture(EVAR_SUB_SECTION, opts.pageSubSection);
        }
        if (opts.pageByline != null && opts.pageByline.length() > 0) {
            GlobalVals.analytics.addPropForOmniture(PROP_BYLINE, opts.pageByline);
            GlobalVals.analytics.addEvarForOmniture(EVAR_BYLINE, opts.pageByline);
        }
        if (opts.pageId != null && opts.pageId.length() > 0) {
            GlobalVals.analytics.addPropForOmniture(PROP_DOCUMENT_ID, opts.pageId);
            GlobalVals.analytics.addEvarForOmniture(EVAR_DOCUMENT_ID, opts.pageId);
        }

        // Set evar page name
        GlobalVals.analytics.addEvarForOmniture(EVAR_PAGE_NAME, getPageName(opts));
    }


    // builds "type|brand|section|subsection|title"; section names are truncated to TRUNCATE_LENGTH
    private static String getPageName(EventTrackerProperties opts) {
        // Builds the name from the fields that are present, each after the first prefixed by "|".
        // If pageType is missing the name starts with "|", and empty properties give "".
        String result = "";

        if (opts.pageType != null && opts.pageType.length() > 0) {
            result = result + opts.pageType.toLowerCase(Locale.US);
        }
        if (opts.pageBrand != null && opts.pageBrand.length() > 0) {
            // A brand equal to "today", ignoring case, is written upper-case; every other brand is
            // lowercased.
            if (opts.pageBrand.equalsIgnoreCase("today")) {
                result = result + "|TODAY";
            } else {
                result = result + "|" + opts.pageBrand.toLowerCase(Locale.US);
            }
        }

        String temp;

        if (opts.pageSection != null && opts.pageSection.length() > 0) {
            // Spaces are removed and the text lowercased before truncation. For example "Local
            // News Today" becomes "localnewstoday" (14 characters) and is cut to "localnewst".
            temp = opts.pageSection.replaceAll(" ", "").toLowerCase(Locale.US);
            if (temp.length() > TRUNCATE_LENGTH) {
                result = result + "|" + temp.substring(0, TRUNCATE_LENGTH);
            } else {
                result = result + "|" + temp;
            }

        }
        if (opts.pageSubSection != null && opts.pageSubSection.length() > 0) {
            temp = opts.pageSubSection.replaceAll(" ", "").toLowerCase(Locale.US);
            if (temp.length() > TRUNCATE_LENGTH) {
                result = result + "|" + temp.substring(0, TRUNCATE_LENGTH);
            } else {
                result = result + "|" + temp;
            }
        }

        if (opts.pageTitle != null && opts.pageTitle.length() > 0) {

            // The title is trimmed, stripped of all but ASCII letters, digits and spaces, each run
            // of spaces becomes one underscore, and the result is lowercased. For example "Hello,
            // World!  2" becomes "hello_world_2".
            result = result + "|"
                    + opts.pageTitle.trim().replaceAll("[^A-Za-z0-9 ]", "").replaceAll(" +", "_").toLowerCase(Locale.US);
        }

        // With type "entry", brand "News", section "Local News Today", no subsection and title
        // "Hello, World!  2", the result is "entry|news|localnewst|hello_world_2".
        return result;
    }

    // returns 1 the first time a category/action pair is seen, 0 afterwards
    @SuppressLint("NewApi")
    private static int getEventValue(String eventCategory, String eventAction) {
        // The flag key is the category and action joined with no separator, for example "KPI
        // EventSave". It is stored in the shared app preferences, so it survives restarts.
        int retValue;
        // Only the key's presence matters; the stored boolean is never read.
        if (prefs.contains(eventCategory + eventAction)) {
            retValue = 0;
        } else {
            retValue = 1;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(eventCategory + eventAction, true);
            // Below SDK 9 only commit() exists, so the level is checked before choosing how to
            // write.
            if (Build.VERSION.SDK_INT >= 9) {
                // apply() is asynchronous; commit() is the fallback on older APIs
                editor.apply();
            } else {
                editor.commit();
            }
        }

        return retValue;
    }

    //////////////////////////////
    /////  Events  ///////////////
    //////////////////////////////

    /**
     * Call when page changes in swipe
     *
     * @param currentItem
     * @param slideTitle
     */
    public static void trackEventSlideshowPage(NewsItem currentItem, String slideTitle) {
        // Uses the slideshow item's own props and adds the slide title as prop and evar 22. The
        // page name label comes from the item, not the slide.
        if (GlobalVals.analytics != null) {
            // main call
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(currentItem);
            setTrackPropsAndEvars(opts);

            // extra vars
            if (slideTitle != null && slideTitle.length() > 0) {
                // An empty slide title leaves prop and evar 22 unset for this event.
                GlobalVals.analytics.addPropForOmniture(PROP_V2_SLIDESHOW, slideTitle);
                GlobalVals.analytics.addEvarForOmniture(EVAR_V2_SLIDESHOW, slideTitle);
            }
            // The KPI label is the item's page name and the event id is EVENT_SLIDESHOW_V2.
            trackKPIEventBase(SLIDESHOW_PAGE, opts, EVENT_SLIDESHOW_V2);
        }
    }

    /**
     * Call when share provider selected
     *
     * @param currentItem
     * @param shareDestination
     */
    public static void trackEventShareNewsItem(NewsItem currentItem, String shareDestination) {
        // Share destinations are lowercased with Locale.US so, for example, "Twitter" and
        // "twitter" report the same value.
        if (GlobalVals.analytics != null) {
            // main call
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(currentItem);
            setTrackPropsAndEvars(opts);

            // extra vars
            if (shareDestination != null && shareDestination.length() > 0) {
                GlobalVals.analytics.addPropForOmniture(PROP_SOCIAL_SHARE_TO, shareDestination.toLowerCase(Locale.US));
                GlobalVals.analytics.addEvarForOmniture(EVAR_SOCIAL_SHARE_TO, shareDestination.toLowerCase(Locale.US));
            }

            trackKPIEventBase(CLICKED_SHARE_NEWS_ITEM, opts, EVENT_SHARE_NEWS_ITEM);
        }
    }

    /**
     * Call when share provider selected
     *
     * @param currentItem
     * @param shareDestination
     */
    public static void trackEventShareNewsItem(NewsItemSwatch currentItem, String shareDestination) {
        // A swatch gives no byline or subsection and takes its brand from the app values, so its
        // page name has at most type, brand, section and title.
        if (GlobalVals.analytics != null) {
            // main call
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItemSwatch(currentItem);
            setTrackPropsAndEvars(opts);

            // extra vars
            if (shareDestination != null && shareDestination.length() > 0) {
                GlobalVals.analytics.addPropForOmniture(PROP_SOCIAL_SHARE_TO, shareDestination.toLowerCase(Locale.US));
                GlobalVals.analytics.addEvarForOmniture(EVAR_SOCIAL_SHARE_TO, shareDestination.toLowerCase(Locale.US));
            }

            trackKPIEventBase(CLICKED_SHARE_NEWS_ITEM, opts, EVENT_SHARE_NEWS_ITEM);
        }
    }

    /**
     * Call when share on slideshow
     *
     * @param currentItem
     * @param hostItem
     * @param shareDestination
     */
    public static void trackEventShareSlideItem(NewsItemSwatch currentItem, NewsItem hostItem,
                                                String shareDestination) {
        // main call
        if (GlobalVals.analytics != null) {
            // Props describe the shared slide (the swatch), while the page-name evar is replaced
            // below with the host item's name.
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItemSwatch(currentItem);
            setTrackPropsAndEvars(opts);

            // extra vars
            if (shareDestination != null && shareDestination.length() > 0) {
                GlobalVals.analytics.addPropForOmniture(PROP_SOCIAL_SHARE_TO, shareDestination.toLowerCase(Locale.US));
                GlobalVals.analytics.addEvarForOmniture(EVAR_SOCIAL_SHARE_TO, shareDestination.toLowerCase(Locale.US));
            }
            // The slide title is added as the slideshow prop and evar, as in
            // trackEventSlideshowPage.
            if (currentItem.title != null && currentItem.title.length() > 0) {
                GlobalVals.analytics.addPropForOmniture(PROP_V2_SLIDESHOW, currentItem.title);
                GlobalVals.analytics.addEvarForOmniture(EVAR_V2_SLIDESHOW, currentItem.title);
            }
            // This must come after setTrackPropsAndEvars, which writes the slide's page name to
            // the same evar. Called earlier, it would be overwritten.
            EventTrackerProperties optsHost = extractTrackPropertiesFromNewsItem(hostItem);
            GlobalVals.analytics.addEvarForOmniture(EVAR_PAGE_NAME, getPageName(optsHost));

            // The KPI label is still built from the slide's properties, so the label and the
            // page-name evar can differ here.
            trackKPIEventBase(CLICKED_SHARE_NEWS_ITEM, opts, EVENT_SHARE_NEWS_ITEM);
        }
    }

    /**
     * Call when a news item is saved
     *
     * @param currentItem
     */
    public static void trackEventSaveNewsItem(NewsItem currentItem) {
        // Like the other item KPI helpers below, this resets props for the item and then sends one
        // KPI event with the item's page name as label.
        if (GlobalVals.analytics != null) {
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(currentItem);
            setTrackPropsAndEvars(opts);

            trackKPIEventBase(CLICKED_SAVE_NEWS_ITEM, opts, EVENT_SAVE_NEWS_ITEM);
        }
    }

    /**
     * Call when video start
     *
     * @param videoItem
     */
    public static void trackEventVideoStart(NewsItem videoItem) {
        if (GlobalVals.analytics != null) {
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(videoItem);
            setTrackPropsAndEvars(opts);

            trackKPIEventBase(VIDEO_START, opts, EVENT_VIDEO_START);
        }
    }

    /**
     * Call when video complete
     *
     * @param videoItem
     */
    public static void trackEventVideoComplete(NewsItem videoItem) {
        if (GlobalVals.analytics != null) {
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(videoItem);
            setTrackPropsAndEvars(opts);

            trackKPIEventBase(VIDEO_COMPLETE, opts, EVENT_VIDEO_COMPLETE);
        }
    }

    /**
     * Call when orientation changes
     *
     * @param newsItem
     */
    public static void trackEventOrientationChange(NewsItem newsItem) {
        if (GlobalVals.analytics != null) {
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(newsItem);
            setTrackPropsAndEvars(opts);

            trackKPIEventBase(ORIENTATION_CHANGE, opts, EVENT_ORIENTATION_CHANGE);
        }
    }

    /**
     * Call when video launch from video landing page.
     * The page name is set by setTrackPropsAndEvars.
     *
     * @param newsItem what was tapped on landing page
     */
    public static void trackEventLaunchVideoLanding(NewsItem newsItem) {

        // Tracks the tapped item, not the landing page, so the page name sent is the item's.
        if (GlobalVals.analytics != null) {
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(newsItem);
            setTrackPropsAndEvars(opts);

            trackKPIEventBase(LAUNCH_VID_LANDING, opts, EVENT_LAUNCH_VID_LANDING);
        }
    }

    /**
     * Call when slideshow launch from landing page.
     * The page name is set by setTrackPropsAndEvars.
     *
     * @param newsItem what was tapped on landing page
     */
    public static void trackEventLaunchSlideshow(NewsItem newsItem) {

        if (GlobalVals.analytics != null) {
            EventTrackerProperties opts = extractTrackPropertiesFromNewsItem(newsItem);
            setTrackPropsAndEvars(opts);

            trackKPIEventBase(LAUNCH_SS_LANDING, opts, EVENT_LAUNCH_SS_LANDING);
        }
    }

    /**
     * Tracks a page view of a video or slideshow opened from a landing page
     *
     * @param opts
     */
    private static void trackEventLandingPagePV(EventTrackerProperties opts) {
        // Reached from trackPageView after its own setTrackPropsAndEvars; setting them again here
        // keeps this method correct for any other caller.
        if (GlobalVals.analytics != null) {
            setTrackPropsAndEvars(opts);

            // Sends the landing-page KPI first and then a Landing Page PV event labelled with the
            // page title.
            trackKPIEventBase(LANDING_PAGE_PV, opts, EVENT_LANDING_PAGE_PV);

            trackEventLandingPage(opts.pageTitle);
        }
    }


    private static void trackKPIEventBase(String eventKey, EventTrackerProperties opts, int eventValue) {
        // The category is always KPI_EVENT and the label is the page name. The value is 1 only the
        // first time this action is seen on the device, otherwise 0, and the id is the event
        // number.
        GlobalVals.analytics.trackEvent(KPI_EVENT, eventKey, getPageName(opts), getEventValue(KPI_EVENT, eventKey),
                eventValue);
    }

    //----- UX Events


    public static void trackEventSplitFull() {
        // The UX helpers below send no item data; each passes its tablet and phone labels to
        // trackUXEventBase.
        trackUXEventBase(TABLET_SPLIT_VIDEO_FULL, PHONE_SPLIT_VIDEO_FULL);
    }

    public static void trackEventSplit() {
        trackUXEventBase(TABLET_SPLIT_VIDEO_SPLIT, PHONE_SPLIT_VIDEO_SPLIT);
    }

    public static void trackEventSplitClosed() {
        trackUXEventBase(TABLET_SPLIT_VIDEO_CLOSED, PHONE_SPLIT_VIDEO_CLOSED);
    }

    public static void trackEventSplitQuarter() {
        // The same tablet label is passed for both layouts, so phones report this action under the
        // tablet label too.
        trackUXEventBase(TABLET_SPLIT_VIDEO_QUARTER, TABLET_SPLIT_VIDEO_QUARTER);
    }

    public static void trackEventSectionAdd() {
        trackUXEventBase(TABLET_SECTION_ADD, PHONE_SECTION_ADD);
    }

    public static void trackEventSectionRemove() {
        trackUXEventBase(TABLET_SECTION_REMOVE, PHONE_SECTION_REMOVE);
    }

    public static void trackEventMenuOpen() {
        trackUXEventBase(TABLET_MENU_OPEN, PHONE_MENU_OPEN);
    }

    public static void trackEventMenuOpenSaved() {
        trackUXEventBase(TABLET_MENU_OPEN_SAVED, PHONE_MENU_OPEN_SAVED);
    }

    public static void trackEventMenuOpenHistory() {
        trackUXEventBase(TABLET_MENU_OPEN_HISTORY, PHONE_MENU_OPEN_HISTORY);
    }

    public static void trackEventMenuOpenSearch() {
        trackUXEventBase(TABLET_MENU_OPEN_SEARCH, PHONE_MENU_OPEN_SEARCH);
    }

    public static void trackEventSubmitSearch() {
        trackUXEventBase(TABLET_SUBMIT_SEARCH, PHONE_SUBMIT_SEARCH);
    }

    public static void trackEventReceivedSearchResults() {
        trackUXEventBase(TABLET_RECEIVED_SEARCH_RESULTS, PHONE_RECEIVED_SEARCH_RESULTS);
    }

    public static void trackEventMenuOpenSettings() {
        trackUXEventBase(TABLET_MENU_OPEN_SETTINGS, PHONE_MENU_OPEN_SETTINGS);
    }

    public static void trackEventMenuOpenSections() {
        // Phone-only labels are passed for both layouts, so tablets report these under the phone
        // label.
        trackUXEventBase(PHONE_MENU_OPEN_SECTIONS, PHONE_MENU_OPEN_SECTIONS);
    }

    public static void trackEventMenuOpenVideos() {
        trackUXEventBase(PHONE_MENU_OPEN_VIDEOS, PHONE_MENU_OPEN_VIDEOS);
    }

    public static void trackEventOpenFromSaved() {
        trackUXEventBase(TABLET_OPEN_FROM_SAVED, PHONE_OPEN_FROM_SAVED);
    }

    public static void trackEventOpenFromHistory() {
        trackUXEventBase(TABLET_OPEN_FROM_HISTORY, PHONE_OPEN_FROM_HISTORY);
    }

    public static void trackEventOpenFromSearch() {
        trackUXEventBase(TABLET_OPEN_FROM_SEARCH, PHONE_OPEN_FROM_SEARCH);
    }

    public static void trackEventSave() {
        trackUXEventBase(TABLET_SAVE, PHONE_SAVE);
    }

    public static void trackEventUnSave() {
        trackUXEventBase(TABLET_UNSAVE, PHONE_UNSAVE);
    }

    public static void trackEventAppLaunch() {
        trackUXEventBase(TABLET_LAUNCH, PHONE_LAUNCH);
    }

    public static void trackEventOpenFromMag() {
        trackUXEventBase(PHONE_OPEN_FROM_MAG, PHONE_OPEN_FROM_MAG);
    }

    public static void trackEventOpenFromList() {
        trackUXEventBase(PHONE_OPEN_FROM_LIST, PHONE_OPEN_FROM_LIST);
    }

    public static void trackEventSplitAndBrowse() {
        trackUXEventBase(TABLET_SPLIT_AND_BROWSE, PHONE_SPLIT_AND_BROWSE);
    }

    public static void trackEventSplitUsedCrystal() {
        // The tablet label is used on both layouts.
        trackUXEventBase(TABLET_SPLIT_USED_WATCH_VIDEO, TABLET_SPLIT_USED_WATCH_VIDEO);
    }

    public static void trackEventPageChange() {
        trackUXEventBase(TABLET_PAGE_CHANGE, PHONE_PAGE_CHANGE);
    }

    private static void trackUXEventBase(String tabletEvent, String phoneEvent) {
        if (GlobalVals.analytics != null) {
            // The layout picks the label once for the action and once for the first-time key. Both
            // ternaries pick the same string. The label is null and the event id is -1.
            GlobalVals.analytics.trackEvent(UX_EVENT, (GlobalVals.isLargeLayout) ? tabletEvent : phoneEvent, null,
                    getEventValue(UX_EVENT, (!GlobalVals.isLargeLayout) ? phoneEvent : tabletEvent), -1);
        }
    }

    //----- PV Events

    private static void trackEventCover(String sectionName) {
        // Cover, Saved, History and Search PV events are labelled with the section name, while
        // story, video, slideshow and landing PV events receive the page title.
        trackPVEventBase(COVER, sectionName);
    }

    private static void trackEventStory(String sectionName) {
        trackPVEventBase(STORY, sectionName);
    }

    private static void trackEventLandingPage(String sectionName) {
        trackPVEventBase(LANDING_PAGE, sectionName);
    }

    private static void trackEventVideo(String sectionName) {
        trackPVEventBase(VIDEO, sectionName);
    }

    private static void trackEventSlideshow(String sectionName) {
        trackPVEventBase(SLIDESHOW, sectionName);
    }

    private static void trackEventHistory(String sectionName) {
        trackPVEventBase(HISTORY, sectionName);
    }

    private static void trackEventSaved(String sectionName) {
        trackPVEventBase(SAVED, sectionName);
    }

    private static void trackEventSearch(String sectionName) {
        trackPVEventBase(SEARCH, sectionName);
    }

    private static void trackPVEventBase(String event, String sectionName) {
        // Like the UX events, the value is the first-time flag for the PV category and action, and
        // the id is -1.
        if (GlobalVals.analytics != null) {
            GlobalVals.analytics
                    .trackEvent(PV_EVENT, event, sectionName, getEventValue(PV_EVENT, event), -1);
        }
    }

    //----- Story line Events

    public static void trackEventPageNext(String storyLine) {
        // overlaps with story line
        trackStoryLineEventBase(PAGE_NEXT, storyLine);
    }

    public static void trackEventPagePrevious(String storyLine) {
        // The storyline helpers share one category and pass the given storyline as the label.
        trackStoryLineEventBase(PAGE_PREV, storyLine);
    }

    public static void trackEventStorylinePrevious(String storyLine) {
        trackStoryLineEventBase(STORYLINE_PREV, storyLine);
    }

    public static void trackEventStorylineNext(String storyLine) {
        trackStoryLineEventBase(STORYLINE_NEXT, storyLine);
    }

    private static void trackStoryLineEventBase(String event, String label) {
        if (GlobalVals.analytics != null) {
            // The value is a constant 0 here, so storyline events never use or set the first-time
            // preference flags.
            GlobalVals.analytics.trackEvent(STORYLINE_EVENT, event, label, 0, -1);
        }
    }

    //----- Error Events

    /**
     * error types #1
     */
    public static void trackEventVideoError1() {

        if (GlobalVals.analytics != null) {
            // The error label is null, so only the key tells what went wrong.
            trackErrorEventBase(ERROR_VIDEO_STOPPED_PLAYING, null);
        }

    }

    /**
     * error types #3
     *
     * @param netType
     * @param netState
     */
    public static void trackEventVideoError3(String netType, NetworkInfo.State netState) {

        if (GlobalVals.analytics != null) {
            // The label joins the inputs; for example type "WIFI" and state CONNECTED give
            // "Network Type: WIFI; Network State: CONNECTED".
            trackErrorEventBase(ERROR_VIDEO_STOPPED_PLAYING, NETWORK_TYPE + netType + NETWORK_STATE + netState);
        }
    }

    public static void trackEventVideoNullUrl() {
        if (GlobalVals.analytics != null) {
            trackErrorEventBase(ERROR_NULL_VIDEO_URL, null);
        }
    }

    public static void trackEventVideoNoCaptions(String videoUrl) {
        if (GlobalVals.analytics != null) {
            // The video URL itself is the label of this error.
            trackErrorEventBase(ERROR_NO_CAPTIONS, videoUrl);
        }
    }

    private static void trackErrorEventBase(String errorKey, String errorValue) {
        if (GlobalVals.analytics != null) {
            // Error events always send value 1 and do not touch the first-time flags.
            GlobalVals.analytics.trackEvent(ERROR_EVENT, errorKey, errorValue, 1, null);
        }
    }

    /**
     * Extract properties track information from NewsItemSwatch Item
     */
    private static EventTrackerProperties extractTrackPropertiesFromNewsItemSwatch(NewsItemSwatch currentItem) {
        // A null swatch gives an object with all fields null, which the tracking helpers treat as
        // missing values.
        EventTrackerProperties opts = new EventTrackerProperties();
        if (currentItem != null) {
            opts.pageSection = currentItem.getSectionName();
            opts.pageBrand = NBCApplication.getInstance().getAppVals().getAnalyticsPageBrand();
            opts.pageTitle = currentItem.title;
            // The page type is the enum constant's name, so it matches the NewsItemType names that
            // trackPageView compares against.
            opts.pageType = currentItem.type.name();
            opts.pageId = currentItem.originalId;

        }
        return opts;
    }


    /**
     * Extract properties track information from News Item
     */
    private static EventTrackerProperties extractTrackPropertiesFromNewsItem(NewsItem currentItem) {
        // Fills every field the page name and props can use; a null item leaves them all null.
        EventTrackerProperties opts = new EventTrackerProperties();
        if (currentItem != null) {
            opts.pageByline = currentItem.getByline();
            opts.pageSection = currentItem.getSection();
            opts.pageBrand = currentItem.getBrand();
            opts.pageSubSection = currentItem.getSubSection();
            opts.pageTitle = currentItem.getTitle();
            // The type name drives the trackPageView branch chosen for entry, video and slideshow.
            opts.pageType = currentItem.getType().name();
            opts.pageId = currentItem.getOriginalId();
        }
        return opts;
    }

    /**
     * Returns the page section name for a section id. Negative ids are the
     * Search, Saved and History sections; other ids use the cached selected section.
     *
     * @param id
     * @return the section name, or "cover" if it could not be resolved
     */
    public static String getPageSectionById(int id) {
        // The three special ids map to fixed names. Any other id looks up the model's cached item
        // for GlobalVals.selectedSectionId and returns its original id.
        String result;

        try {
            switch (id) {
                case GlobalVals.SEARCH_SECTION_ID:
                    result = SEARCH;
                    break;
                case GlobalVals.SAVED_SECTION_ID:
                    result = SAVED;
                    break;
                case GlobalVals.HISTORY_SECTION_ID:
                    result = HISTORY;
                    break;
                default:
                    // A new Model is built for each lookup, and the id passed in is not used on
                    // this path.
                    Model model = new Model();
                    result = model.getNewsItemCached(GlobalVals.selectedSectionId).getOriginalId();
                    break;
            }
        } catch (Exception e) {
            // Any exception, for example a failed cache lookup, is printed and turns the result
            // into "cover".
            e.printStackTrace();
            result = PAGETYPE_COVER;
        }

        return result;

    }

    /**
     * Properties object for page view tracking
     */
    public static class EventTrackerProperties {
        /**
         * All fields are optional. The helpers skip a null or empty field, so it adds no prop,
         * evar or page-name segment.
         */
        public String pageByline;
        public String pageSection;
        public String pageSubSection;
        public String pageBrand;
        public String pageTitle;
        public String pageType;
        public String pageId;
    }

    /**
     * Starts comScore tracking with the app name suffixed by " tablet" or " phone".
     * Errors are printed and otherwise ignored.
     */
    public static void trackEventComscoreStart(Application appContext) {
        // The app context and app name are set before start(). Any exception is caught so
        // analytics start-up cannot stop the caller.
        try {
            comScore.setAppContext(appContext);
            // The name gets a " tablet" or " phone" suffix from GlobalVals.isLargeLayout, so that
            // flag must be set before this call.
            if (GlobalVals.isLargeLayout) {
                comScore.setAppName(NBCApplication.getInstance().getAppVals().getComscoreAppName() + " tablet");
            } else {
                comScore.setAppName(NBCApplication.getInstance().getAppVals().getComscoreAppName() + " phone");
            }

            comScore.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
