/*
 * Sends the app's analytics to several back ends from one place: Google Analytics, Adobe,
 * comScore, a HeartbeatComponent for audio and video sessions, and a Deepalytics component. Page
 * methods first store the current page name and type in the shared util. They then fill a context
 * map keyed by AdobeContextData, and the base helpers add page name and type before sending to
 * Google and then to Adobe. Media methods keep util's active-player map so that loading a clip
 * ends an active audio session, and each new audio or video session replaces the previous
 * heartbeat. Deepalytics events go out only while an insights URL is configured. An Iam event
 * opens a Deepalytics session that an exit event closes, and notification and front-page tracking
 * wait for asynchronous lookups before sending anything.
 */
package com.brarelia.newsappcommon.analyticssupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.comscore.Analytics;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.media.NBCAudioPlayer;
import com.brarelia.newsappcommon.media.NBCMediaPlayer;
import com.brarelia.newsappcommon.media.NBCVideoPlayer;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.ApplicationVals;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds one instance of each analytics component plus the shared util. Most state lives in util:
 * the current page name and type, the last published date, the audio and video players, and their
 * active flags, which page, action and media calls read and overwrite.
 */
@SuppressLint("UseSparseArrays")
public class AnalyticsEventTracker {

    /**
     * Shared with every tracking path. Page methods write the current page name and type here, and
     * media methods record which player is set and whether it is active, so call order decides
     * what later events report.
     */
    public EventTrackerUtil util;
    /**
     * These prefixes are joined into single error labels for Google events, e.g. error + "; Video
     * ID: " + id + "; Video Source: " + src.
     */
    private static final String POSITION = "; Vid Error Position: ";
    private static final String ORIGINAL_ID = "; Video ID: ";
    private static final String CONTENT_SRC = "; Video Source: ";
    private static final String NETWORK_TYPE = "; Network Type: ";
    private static final String NETWORK_STATE = "; Network State: ";
    /**
     * Set to true as soon as an Iam event is requested, and reset only by trackDeepalyticsExit. It
     * keeps one Iam event per session.
     */
    private boolean deepalyticsSessionInitialized = false;
    /**
     * Holds the enabled state seen on the previous check. It starts true, so only a change from
     * disabled to enabled inside getDeepalyticsEnabled sends an Iam event on its own.
     */
    private boolean isDeepalyticsEnabled = true;
    private ComscoreComponent comscore;
    private AdobeAnalyticsComponent adobe;
    private GoogleAnalyticsComponent google;
    private DeepalyticsComponent deepalytics;
    /**
     * Null until the first audio or video session starts. setupHeartbeat then replaces it for
     * every new session, and the media calls skip heartbeat tracking while it is null.
     */
    private HeartbeatComponent heartbeat;
    private final Application application;
    private final ApplicationVals appVals;
    private final EventBus eventBus;

    public AnalyticsEventTracker(final NBCApplication application, final ApplicationVals appVals, final EventBus eventBus,
                                 EventTrackerUtil eventTrackerUtil, ComscoreComponent comscoreComponent,
                                 AdobeAnalyticsComponent adobeAnalyticsComponent,
                                 GoogleAnalyticsComponent googleAnalyticsComponent,
                                 DeepalyticsComponent deepalyticsComponent) {
        this.application = application;
        this.appVals = appVals;
        this.eventBus = eventBus;
        this.util = eventTrackerUtil;
        this.comscore = comscoreComponent;
        this.adobe = adobeAnalyticsComponent;
        this.google = googleAnalyticsComponent;
        this.deepalytics = deepalyticsComponent;

        // Nielsen setup runs on a separate thread so the constructor returns without waiting for
        // the configure call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map from appVals has the debug flag added to it in place before it is handed
                // to the heartbeat library's Nielsen configuration.
                Map nielsenConfigMap = appVals.getNielsenMappings();
                nielsenConfigMap.put("nol_devdebug", D.I().isDebugMode());
                MediaHeartbeat.nielsenConfigure(application, nielsenConfigMap);
            }
        }).start();
    }

    /**
     * Deepalytics counts as enabled while the configured insights URL is non-empty, and the result
     * is checked afresh on every call. As a side effect, a change from disabled to enabled with no
     * open session sends an Iam event. For example, a check with no URL stores false; a later
     * check with a URL sees true with a stored false, calls trackIamEvent, and then stores true.
     */
    private boolean getDeepalyticsEnabled() {
        boolean isEnabled = !TextUtils.isEmpty(util.getConfig().getInsightsUrl());

        if (isEnabled && !isDeepalyticsEnabled && !deepalyticsSessionInitialized) {
            trackIamEvent();
        }
        isDeepalyticsEnabled = isEnabled;

        return isEnabled;
    }

    /**
     * Destroys the old heartbeat before creating a new one, so only one heartbeat follows a player
     * at a time. Callers that must end the previous session through the old heartbeat have to do
     * so before this runs.
     */
    private void setupHeartbeat(NBCMediaPlayer mediaPlayer, boolean isAudio) {
        if (this.heartbeat != null) {
            heartbeat.destroy();
        }
        this.heartbeat = new HeartbeatComponent(mediaPlayer, application, appVals, util, eventBus, isAudio);
    }

    /**
     * Shortcut for actions that send no Google label.
     */
    private void trackActionBase(AnalyticsAction actionType, HashMap<AdobeContextData, String> data) {
        trackActionBase(actionType, null, data);
    }

    /**
     * Overwrites PAGE_NAME and PAGE_TYPE in the caller's map with the current page state, passed
     * through getMetadataValue, and a null page type becomes "". The action goes to Google under
     * KPI_EVENT with the optional label, then to Adobe with the map converted by util.
     */
    private void trackActionBase(AnalyticsAction actionType, String linkTrackValueIn, HashMap<AdobeContextData, String> data) {
        data.put(AdobeContextData.PAGE_NAME, util.getMetadataValue(util.getCurrentPageName()));
        data.put(AdobeContextData.PAGE_TYPE, util.getMetadataValue((util.getCurrentPageType() != null)?util.getCurrentPageType():""));
        google.trackEvent(EventCategory.KPI_EVENT, actionType, linkTrackValueIn);
        adobe.trackAction(actionType, util.convertContextDataMapping(data));
    }

    /**
     * Reopens tracking for the player already stored in util after it was marked inactive. It
     * reruns the full clip load, which creates a new heartbeat, and then starts a comScore clip
     * from the video info's comScore data.
     */
    private void trackExistingVideoSession(NBCVideoInfo requestedVideoInfo, VideoScreen screenType){
        trackActionClipLoad(util.getVideoPlayer(), requestedVideoInfo, screenType);
        trackStreamSenseClip(requestedVideoInfo.getComscore());
    }

    /**
     * The advertising ID arrives in a callback, so the Iam event is sent later. When the
     * play-services ID is empty, the helper's getAmazonAdvertisingId value is used instead.
     */
    private void trackIamEvent(){
        D.I().getAdIdHelper().rxLoadPlayDeviceAdvertisingId(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String adId) {
                deepalytics.trackEvent(new DeepalyticsComponent.IamEvent(
                    deepalytics.getUserId(),
                    TextUtils.isEmpty(adId)
                        ? D.I().getAdIdHelper().getAmazonAdvertisingId() : adId
                ));
                return null;
            }
        });

        // The flag is set before the callback fires, so a second init or enable check in the
        // meantime does not request a second Iam event.
        this.deepalyticsSessionInitialized = true;
    }

    /**
     * Sends a notification action with no label and no extra context data.
     */
    private void trackNotificationAction(AnalyticsAction actionType) {
        trackNotificationAction(actionType, null, null);
    }

    /**
     * A null map is replaced with a new one. Unlike trackBasicAction, PAGE_EVENTS takes the action
     * value without lowercasing, and Google receives it under NOTIFICATION_BEHAVIOR instead of
     * KPI_EVENT.
     */
    private void trackNotificationAction(AnalyticsAction actionType, String linkTrackValueIn, HashMap<AdobeContextData, String> data) {
        if(data == null){
            data = new HashMap<>();
        }
        data.put(AdobeContextData.PAGE_EVENTS, actionType.getValue());
        data.put(AdobeContextData.PAGE_NAME, util.getMetadataValue(util.getCurrentPageName()));
        data.put(AdobeContextData.PAGE_TYPE, util.getMetadataValue((util.getCurrentPageType() != null)?util.getCurrentPageType():""));
        google.trackEvent(EventCategory.NOTIFICATION_BEHAVIOR, actionType, linkTrackValueIn);
        adobe.trackAction(actionType, util.convertContextDataMapping(data));

    }

    /**
     * Looks up the news item behind a notification URL and tracks only after the lookup ends on
     * the main thread. The current page name and type therefore change asynchronously, after this
     * method has returned.
     */
    private void trackNotificationActionPush(final AnalyticsAction actionType, final String notificationUrl) {
        final HashMap<AdobeContextData, String> data = new HashMap<>();

        D.I().getLegacyApiManager().getNewsItemIfNotLocal(notificationUrl).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<NewsItem>("AnalyticsEventTracker:trackNotificationActionPush") {
                    @Override
                    public void onNext(NewsItem newsItem) {
                        // A found item sets the page name from its normalized section, subsection
                        // and title, and the page type from the item's type. A missing item falls
                        // back to the URL as page name with the EXTERNAL type and an empty
                        // notification title.
                        if (newsItem != null) {
                            String[] names  = {util.normalizeSectionString(newsItem.getSection()),
                                    util.normalizeSectionString(newsItem.getSubSection()),
                                    util.normalizeTitleString(newsItem.getTitle())};
                            PageType pageType = util.getContentTypeFromNewsItemType(newsItem.getType());
                            util.setCurrentPageName(pageType, names);
                            util.setCurrentPageType(pageType.getValue());
                            data.put(AdobeContextData.NOTIFICATION_TITLE, newsItem.getTitle());
                        } else {
                            util.setCurrentPageName(notificationUrl);
                            util.setCurrentPageType(PageType.EXTERNAL.getValue());
                            data.put(AdobeContextData.NOTIFICATION_TITLE, "");
                        }

                        trackNotificationAction(actionType, notificationUrl, data);
                    }

                    // A failed lookup is still tracked, using the same URL and EXTERNAL fallback
                    // as a missing item, after the base observer's error handling runs.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        util.setCurrentPageName(notificationUrl);
                        util.setCurrentPageType(PageType.EXTERNAL.getValue());
                        data.put(AdobeContextData.NOTIFICATION_TITLE, "");

                        trackNotificationAction(actionType, notificationUrl, data);
                    }
                });
    }

    /**
     * Unlike trackActionBase, the page name and type are sent without getMetadataValue. Google
     * records a page view by name, and Adobe gets the same name with the converted context map.
     */
    private void trackPageBase(HashMap<AdobeContextData, String> data){
        data.put(AdobeContextData.PAGE_NAME, util.getCurrentPageName());
        data.put(AdobeContextData.PAGE_TYPE, (util.getCurrentPageType() != null)?util.getCurrentPageType():"");
        google.trackPage(util.getCurrentPageName());
        adobe.trackPage(util.getCurrentPageName(), util.convertContextDataMapping(data));
    }

    /**
     * A null page type is stored as null in util, and trackPageBase then sends it as an empty
     * string.
     */
    private void trackPageFrontBase(PageType pageTypeIn, PageType pageNameTypeIn, String name, String value ){
        util.setCurrentPageName(pageNameTypeIn, name, value);
        util.setCurrentPageType((pageTypeIn != null) ? pageTypeIn.getValue() : null);
        trackPageBase(new HashMap<AdobeContextData, String>());
    }

    private void trackStreamSensePlaylist() {
        comscore.trackStreamSensePlaylist();
    }

    /**
     * Pauses Adobe and tells comScore the app left the foreground; activityResume makes the
     * matching calls.
     */
    public void activityPause() {
        adobe.pause();
        Analytics.notifyExitForeground();
    }

    public void activityResume(final Activity activity) {
        adobe.resume(activity);
        Analytics.notifyEnterForeground();
    }

    /**
     * Only Google takes part in activity start and stop.
     */
    public void activityStart(final Activity context) {
        google.start(context);
    }

    public void activityStop(Activity context) {
        google.stop(context);
    }

    /**
     * Pure pass-throughs that build per-item metadata maps for the players without sending any
     * event.
     */
    public Map<String, String> getAdobeMapping(NewsItem newsItem, String playlist, String playlistId) {
        return util.getAdobeDataFromNewsItem(newsItem, playlist, playlistId);
    }

    public HashMap<String, String> getComscoreMapping(String contentType, NewsItem newsItem) {
        return comscore.getComScoreDataFromNewsItem(contentType, newsItem);
    }

    public HashMap<String, String> getNielsenMapping(NewsItem newsItem) {
        return util.getNielsenDataFromNewsItem(newsItem);
    }

    public String getNielsenOptOutUrl() {
        return MediaHeartbeat.nielsenOptOutURLString();
    }

    /**
     * Skipped unless a heartbeat exists and util marks the audio player active.
     */
    public void trackActionAudioPlay() {
        if(this.heartbeat != null && util.isAudioPlayerActive()) {
            heartbeat.trackAudioPlay();
        }
    }

    /**
     * Ends a running video session first, while the heartbeat is still the video one, because
     * setupHeartbeat below destroys it. The previous audio player's entry is removed, so the
     * active map holds at most one audio player, and the new one is marked active before its
     * heartbeat starts the audio session.
     */
    public void trackActionAudioSessionStart(NBCAudioPlayer audioPlayer) {
        if(util.isVideoPlayerActive()) {
            trackActionClipUnload(util.getVideoPlayer().getVideoInfo(), util.getVideoPlayer().getCurrentVideoScreen());
        }
        if(util.getAudioPlayer() != null){
            util.getActivePlayers().remove(util.getAudioPlayer());
        }
        util.setAudioPlayer(audioPlayer);
        util.getActivePlayers().put(util.getAudioPlayer(), true);
        setupHeartbeat(audioPlayer, true);
        if(heartbeat != null) {
            heartbeat.trackAudioSessionStart();
        }
        Analytics.notifyUxActive();
    }

    /**
     * Marks the audio player inactive but keeps it and its heartbeat, so trackActionAudioPlay does
     * nothing until a new audio session starts.
     */
    public void trackActionAudioUnload() {
        if(this.heartbeat != null && util.isAudioPlayerActive()) {
            heartbeat.trackAudioSessionEnd();
            util.getActivePlayers().put(util.getAudioPlayer(), false);
            Analytics.notifyUxInactive();
        }
    }

    /**
     * Ad end is dropped unless the video player is active; the heartbeat also gets the creative
     * ID, time and maximum playhead.
     */
    public void trackActionClipAdEnd(NBCVideoInfo videoInfo, VideoScreen screenType, String creativeId, double time, long maxPlayhead) {
        if(util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_END, screenType);
            if(heartbeat != null ) {
                heartbeat.trackAdComplete(videoInfo, screenType, creativeId, time, maxPlayhead);
            }
        }
    }

    /**
     * Ad pause uses the same heartbeat pause as a clip pause, and only Google sees it as an ad
     * event.
     */
    public void trackActionClipAdPause(NBCVideoInfo videoInfo, VideoScreen screenType) {
        if(util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_PAUSE, screenType);
            if(heartbeat != null) {
                heartbeat.trackPause(videoInfo, screenType);
            }
        }
    }

    /**
     * A stored but inactive video player, e.g. after trackActionClipUnload, has its session
     * reopened before the ad play is recorded. Unlike the end, pause and scrub methods, this one
     * tracks even when util reports the video player as inactive.
     */
    public void trackActionClipAdPlay(NBCVideoInfo videoInfo, VideoScreen screenType) {
        if (util.getVideoPlayer() != null && !util.getActivePlayers().get(util.getVideoPlayer())) {
            trackExistingVideoSession(videoInfo, screenType);
        }
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_PLAY, screenType);
        if(heartbeat != null) {
            heartbeat.trackPlay(videoInfo, screenType);
        }
    }

    /**
     * Reopens an inactive video session in the same way as ad play, then records the ad start with
     * its creative ID, time and maximum playhead.
     */
    public void trackActionClipAdStart(NBCVideoInfo videoInfo, VideoScreen screenType, String creativeId, double time, long maxPlayhead) {
        if (util.getVideoPlayer() != null && !util.getActivePlayers().get(util.getVideoPlayer())) {
            trackExistingVideoSession(videoInfo, screenType);
        }

        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_AD_START, screenType);
        if(heartbeat != null) {
            heartbeat.trackAdStart(videoInfo, screenType, creativeId, time, maxPlayhead);
        }
    }

    /**
     * Clip end reaches Google and the heartbeat only while the video player is active.
     */
    public void trackActionClipEnd(NBCVideoInfo videoInfo, VideoScreen screenType, long position) {
        if(util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_END, screenType);
            if(heartbeat != null) {
                heartbeat.trackComplete(videoInfo, screenType);
            }
        }
    }

    /**
     * Starts a video session. An active audio session is ended first through the current, audio,
     * heartbeat, before setupHeartbeat replaces it. The previous video player's entry is then
     * removed and the new player marked active. Google, the comScore playlist and the new
     * heartbeat follow, then Deepalytics if enabled, and comScore is told the user is active.
     */
    public void trackActionClipLoad(NBCVideoPlayer videoPlayer, NBCVideoInfo videoInfo, VideoScreen screenType) {
        if(util.isAudioPlayerActive()) {
            trackActionAudioUnload();
            util.getActivePlayers().put(util.getAudioPlayer(), false);
        }
        if(util.getVideoPlayer() != null){
            util.getActivePlayers().remove(util.getVideoPlayer());
        }
        util.setVideoPlayer(videoPlayer);
        util.getActivePlayers().put(util.getVideoPlayer(), true);
        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_SESSION_START, screenType);
        trackStreamSensePlaylist();
        setupHeartbeat(videoPlayer, false);
        if(heartbeat != null) {
            heartbeat.trackSessionStart(videoInfo, screenType);
        }
        // The enabled check can itself send an Iam event before the video start event is tracked.
        if(getDeepalyticsEnabled()){
            deepalytics.trackEvent(new DeepalyticsComponent.VideoStartEvent(
                    videoInfo.getId(),
                    videoInfo.getTitle(),
                    videoInfo.getPlaylistTitle(),
                    videoInfo.getPlaylistPosition(),
                    videoInfo.getContentSrc(),
                    videoInfo.getUrl()
            ));
        }
        Analytics.notifyUxActive();
    }

    /**
     * Like the ad pause, this reaches the heartbeat only while the video player is active.
     */
    public void trackActionClipPause(NBCVideoInfo videoInfo, VideoScreen screenType, long position) {
        if(util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_PAUSE, screenType);
            if(heartbeat != null) {
                heartbeat.trackPause(videoInfo, screenType);
            }
        }
    }

    /**
     * Reopens an inactive stored video session before recording the play, as the ad play and ad
     * start methods do.
     */
    public void trackActionClipPlay(NBCVideoInfo videoInfo, VideoScreen screenType) {
        if (util.getVideoPlayer() != null && !util.getActivePlayers().get(util.getVideoPlayer())) {
            trackExistingVideoSession(videoInfo, screenType);
        }

        google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_START, screenType);
        if(heartbeat != null) {
            heartbeat.trackPlay(videoInfo, screenType);
        }
    }

    /**
     * The scrub start and complete methods map to the heartbeat's seek start and seek complete
     * while video is active.
     */
    public void trackActionClipScrubComplete(NBCVideoInfo videoInfo, VideoScreen screenType) {
        if(util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_SCRUB_COMPLETE, screenType);
            if(heartbeat != null) {
                heartbeat.trackSeekComplete(videoInfo, screenType);
            }
        }
    }

    public void trackActionClipScrubStart(NBCVideoInfo videoInfo, VideoScreen screenType) {
        if(util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_SCRUB, screenType);
            if(heartbeat != null) {
                heartbeat.trackSeekStart(videoInfo, screenType);
            }
        }
    }

    /**
     * Ends the video session only while a heartbeat exists and video is active. comScore gets an
     * END event at the player's current progress. The player is marked inactive but kept, so a
     * later play, ad play or ad start on it reopens a session.
     */
    public void trackActionClipUnload(NBCVideoInfo videoInfo, VideoScreen screenType) {
        if (heartbeat != null && util.isVideoPlayerActive()) {
            google.trackVideoEvent(videoInfo, AnalyticsAction.VIDEO_CLIP_UNLOAD, screenType);
            trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.END,
                    util.getVideoPlayer().getProgress());
            if(heartbeat != null){
                heartbeat.trackSessionEnd(videoInfo, screenType);
            }
            util.getActivePlayers().put(util.getVideoPlayer(), false);
            Analytics.notifyUxInactive();
        }
    }

    /**
     * Lowercasing with Locale.US keeps the event value independent of the device language.
     */
    public void trackActionDigestImageSwipe(int position){
        HashMap<AdobeContextData, String> data = new HashMap<>();

        data.put(AdobeContextData.PAGE_EVENTS, AnalyticsAction.DIGEST_SWIPE.getValue().toLowerCase(Locale.US));
        data.put(AdobeContextData.DIGEST_IMAGE_POSITION, String.valueOf(position));
        data.put(AdobeContextData.CONTENT_TYPE, PageType.DIGEST_BLOCK.getValue());
        // The published date is whatever the last digest block page stored, and is omitted if none
        // has been stored yet.
        if(util.getCurrentPublishedDate() != null){
            data.put(AdobeContextData.PUBLISHED, util.getDateFormatMap().get("MM-dd-yyyy").format(util.getCurrentPublishedDate()));
        }
        trackActionBase(AnalyticsAction.DIGEST_SWIPE, data);
    }

    /**
     * A blank or null title is sent as an empty string.
     */
    public void trackActionLaunchSlideshow(NewsItem newsItem) {

        HashMap<AdobeContextData, String> data = new HashMap<AdobeContextData, String>();
        data.put(AdobeContextData.SLIDE_SHOW_START, !TextUtils.isEmpty(newsItem.getTitle())?newsItem.getTitle():"");
        data.put(AdobeContextData.CONTENT_TYPE, PageType.SLIDESHOW.getValue());
        trackActionBase(AnalyticsAction.SLIDE_SHOW_START, data);
    }

    /**
     * Sets the current page to a FRONT page named from the modal title before building data, so
     * the link string starts with that new page name. Row and column are sent as given, e.g. row 2
     * and column 3 give "Playlist Row 2" and "Playlist Column 3".
     */
    public void trackActionLink(String playlistId, String playlistTitle, String modalTitle, int row, int columnItemIndex) {
        util.setCurrentPageName(PageType.FRONT, modalTitle);
        util.setCurrentPageType(PageType.FRONT.getValue());

        HashMap<AdobeContextData, String> data = new HashMap<AdobeContextData, String>();
        data.put(AdobeContextData.PLAYLIST, util.getMetadataValue(playlistTitle));
        data.put(AdobeContextData.PLAYLIST_ID, util.getMetadataValue(playlistId));
        data.put(AdobeContextData.LINK_LOCATION, "Playlist Row " + row);
        data.put(AdobeContextData.LINK_POSITION, "Playlist Column " + columnItemIndex);
        // Built as pageName:playlistTitle:videoValue followed by a space and the column, and used
        // both as Adobe context and as the Google label.
        String linkTracking = util.getCurrentPageName()+ ":" + playlistTitle +":"+PageType.VIDEO.getValue()+" " + columnItemIndex;
        data.put(AdobeContextData.LINK_TRACKING, linkTracking);
        trackActionBase(AnalyticsAction.LINK_TRACKING, linkTracking, data);
    }

    /**
     * The search term is sent as given, and the current page name and type are added by
     * trackActionBase.
     */
    public void trackActionSearchComplete(String searchTerm) {
        HashMap<AdobeContextData, String> data = new HashMap<AdobeContextData, String>();
        data.put(AdobeContextData.PAGE_EVENTS, AnalyticsAction.SEARCH_COMPLETE.getValue().toLowerCase(Locale.US));
        data.put(AdobeContextData.SEARCH_TERM, searchTerm);
        trackActionBase(AnalyticsAction.SEARCH_COMPLETE, data);
    }

    /**
     * Maps the shared item's news type to a page type for CONTENT_TYPE, and passes the sharing
     * app's name through getMetadataValue.
     */
    public void trackActionShareNewsItem(String app, NewsItem.Type newsItemType) {
        HashMap<AdobeContextData, String> data = new HashMap<AdobeContextData, String>();
        data.put(AdobeContextData.SOCIAL, util.getMetadataValue(app));
        data.put(AdobeContextData.CONTENT_TYPE, util.getContentTypeFromNewsItemType(newsItemType).getValue());
        trackActionBase(AnalyticsAction.CLICKED_SHARE_NEWS_ITEM, data);
    }

    public void trackActionSlideshowPage(NewsItem newsItem) {

        HashMap<AdobeContextData, String> data = new HashMap<AdobeContextData, String>();
        data.put(AdobeContextData.SLIDE_SHOW_SWIPE, !TextUtils.isEmpty(newsItem.getTitle())?newsItem.getTitle():"");
        data.put(AdobeContextData.CONTENT_TYPE, PageType.SLIDESHOW.getValue());
        trackActionBase(AnalyticsAction.SLIDESHOW_PAGE, data);
    }

    /**
     * A null videoInfo is logged and nothing is sent. Otherwise the video metadata comes from the
     * heartbeat when one exists, and the Google label joins that metadata's page name and the clip
     * title with a colon.
     */
    public void trackActionTVOff(NBCVideoInfo videoInfo, VideoScreen screenType) {

        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to track " + AnalyticsAction.VIDEO_CLIP_TV_OFF.getValue() + " but videoInfo was null!");
            return;
        }

        HashMap<AdobeContextData, String> data = new HashMap<>();

        if (heartbeat != null) {
            data.putAll(heartbeat.getVideoMetaData(videoInfo, screenType));
        }

        data.put(AdobeContextData.CLIP_TV_OFF, "true");
        google.trackEvent(EventCategory.KPI_EVENT, AnalyticsAction.VIDEO_CLIP_TV_OFF,
                data.get(AdobeContextData.PAGE_NAME) + ":" + videoInfo.getTitle());
        adobe.trackAction(AnalyticsAction.VIDEO_CLIP_TV_OFF, util.convertContextDataMapping(data));
    }

    /**
     * Sends only the lowercased action as PAGE_EVENTS plus the current page name and type.
     */
    public void trackBasicAction(AnalyticsAction actionType) {
        HashMap<AdobeContextData, String> data = new HashMap<AdobeContextData, String>();
        data.put(AdobeContextData.PAGE_EVENTS, actionType.getValue().toLowerCase(Locale.US));
        trackActionBase(actionType, data);

    }

    /**
     * Converts bytes to megabytes with two decimals, e.g. 1572864 / 1048576 gives "1.50mb".
     */
    public void trackCurrentDBSize(long size) {
        String value = String.format(Locale.US, "%.2f", (size / Math.pow(1024, 2)));
        google.trackEvent(EventCategory.DATABASE_BEHAVIOR, AnalyticsAction.DATABASE_SIZE, value + "mb");
    }

    /**
     * Sends an exit only for an open session and then clears the flag, so the next init sends a
     * new Iam event.
     */
    public void trackDeepalyticsExit() {
        if(getDeepalyticsEnabled() && deepalyticsSessionInitialized) {
            deepalytics.trackEvent(new DeepalyticsComponent.ExitEvent());
            deepalyticsSessionInitialized = false;
        }
    }

    /**
     * The flag is read after getDeepalyticsEnabled runs. If that check already sent an Iam event,
     * the flag is true and no second one is sent.
     */
    public void trackDeepalyticsInit(){
        if(getDeepalyticsEnabled() && !deepalyticsSessionInitialized) {
            this.trackIamEvent();
        }
    }

    /**
     * Milliseconds become seconds, e.g. a loadTime of 1500 becomes 1.5; loadTime fills two of the
     * event's fields.
     */
    public void trackDeepalyticsStoryLoaded(String storyId, Long startTime, Long loadTime) {
        if(getDeepalyticsEnabled()) {
            deepalytics.trackEvent(new DeepalyticsComponent.StoryLoadedEvent(
                    storyId,
                    startTime / 1000.0,
                    loadTime / 1000.0,
                    loadTime / 1000.0
            ));
        }
    }

    public void trackDeepalyticsVideoBuffering(String videoId, long bufferingDuration){}
    public void trackDeepalyticsVideoPlay(String videoId, long playDuration){}

    /**
     * Same shape as the digest swipe event, without a position.
     */
    public void trackDigestAction(AnalyticsAction actionType) {
        HashMap<AdobeContextData, String> data = new HashMap<>();

        data.put(AdobeContextData.PAGE_EVENTS, actionType.getValue().toLowerCase(Locale.US));
        data.put(AdobeContextData.CONTENT_TYPE, PageType.DIGEST_BLOCK.getValue());
        if(util.getCurrentPublishedDate() != null){
            data.put(AdobeContextData.PUBLISHED, util.getDateFormatMap().get("MM-dd-yyyy").format(util.getCurrentPublishedDate()));
        }
        trackActionBase(actionType, data);
    }

    /**
     * Opens the Deepalytics session before the launch event. Google receives both tablet and phone
     * variants and trackUXEvent picks between them.
     */
    public void trackEventAppLaunch() {
        trackDeepalyticsInit();
        google.trackUXEvent(AnalyticsAction.TABLET_LAUNCH , AnalyticsAction.PHONE_LAUNCH);
    }

    public void trackEventBackButton(AnalyticsAction actionType) {
        google.trackEvent(EventCategory.FEATURE_BACK_BUTTON, actionType);
    }

    public void trackEventCastConnected() {
        google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_CONNECTED);
    }

    public void trackEventCastDisconnected() {
        google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_DISCONNECTED);
    }

    public void trackEventCastedVideo(String videoTitle) {
        google.trackEvent(EventCategory.CAST_BEHAVIOR, AnalyticsAction.CAST_VIDEO, videoTitle);
    }

    /**
     * The four notification and quiet-time toggles send only the action with the current page,
     * with no label.
     */
    public void trackEventDisableNotifications() {
        trackNotificationAction(AnalyticsAction.DISABLE_NOTIFICATIONS);
    }

    public void trackEventDisableQuietTime() {
        trackNotificationAction(AnalyticsAction.DISABLE_QUIET_TIME);
    }

    public void trackEventEnableNotifications() {
        trackNotificationAction(AnalyticsAction.ENABLE_NOTIFICATIONS);
    }

    public void trackEventEnableQuietTime() {
        trackNotificationAction(AnalyticsAction.ENABLE_QUIET_TIME);
    }

    /**
     * The ExoPlayer error label joins the error, video ID and source with the shared prefixes.
     */
    public void trackEventExoplayerError(String error, String videoId, String videoSrc) {
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_EXOPLAYER,
                error + ORIGINAL_ID + videoId + CONTENT_SRC + videoSrc);
    }

    /**
     * Each menu and open-from event passes a tablet and a phone action, and trackUXEvent picks
     * one.
     */
    public void trackEventMenuOpen() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN, AnalyticsAction.PHONE_MENU_OPEN);
    }

    public void trackEventMenuOpenHistory() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN_HISTORY, AnalyticsAction.PHONE_MENU_OPEN_HISTORY);
    }

    public void trackEventMenuOpenSaved() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN_SAVED , AnalyticsAction.PHONE_MENU_OPEN_SAVED);
    }

    public void trackEventMenuOpenSettings() {
        google.trackUXEvent(AnalyticsAction.TABLET_MENU_OPEN_SETTINGS , AnalyticsAction.PHONE_MENU_OPEN_SETTINGS);
    }

    public void trackEventOpenFromHistory() {
        google.trackUXEvent(AnalyticsAction.TABLET_OPEN_FROM_HISTORY, AnalyticsAction.PHONE_OPEN_FROM_HISTORY);
    }

    public void trackEventOpenFromSaved() {
        google.trackUXEvent(AnalyticsAction.TABLET_OPEN_FROM_SAVED , AnalyticsAction.PHONE_OPEN_FROM_SAVED);
    }

    public void trackEventOpenFromSearch() {
        google.trackUXEvent(AnalyticsAction.TABLET_OPEN_FROM_SEARCH , AnalyticsAction.PHONE_OPEN_FROM_SEARCH);
    }

    /**
     * Tracking waits for the lookup in trackNotificationActionPush and uses the target URL as the
     * Google label.
     */
    public void trackEventOpenNotification(String targetUrl, String pushId) {
        trackNotificationActionPush(AnalyticsAction.OPEN_NOTIFICATION, targetUrl);
    }

    public void trackEventOpenNotificationSettingsFromMenu() {
        trackNotificationAction(AnalyticsAction.PUSH_SETTINGS_MENU);
    }

    public void trackEventOpenNotificationSettingsFromNotification(String targetUrl) {
        trackNotificationActionPush(AnalyticsAction.PUSH_SETTINGS_NOTIFICATION, targetUrl);
    }

    public void trackEventPageChange() {
        google.trackUXEvent(AnalyticsAction.TABLET_PAGE_CHANGE , AnalyticsAction.PHONE_PAGE_CHANGE);
    }

    /**
     * Page and storyline navigation events carry the caller's value as the label under
     * STORYLINE_EVENT.
     */
    public void trackEventPageNext(String value) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_NEXT, value);
    }

    public void trackEventPagePrevious(String value) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.PAGE_PREV, value);
    }

    public void trackEventSave() {
        google.trackUXEvent(AnalyticsAction.TABLET_SAVE, AnalyticsAction.PHONE_SAVE);
    }

    public void trackEventSectionCell(String title) {
        google.trackEvent(EventCategory.FEATURE_SECTION_CELL, AnalyticsAction.SECTION, title);
    }

    /**
     * Joins package, class and ID into one label for the failed-share error.
     */
    public void trackEventShareError(String packageName, String className, String id) {
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_SHARE_FAILED, "PACKAGE: " +
                packageName + " CLASS: " + className +" ID: " + id);
    }

    public void trackEventShareNotification(String url) {
        trackNotificationActionPush(AnalyticsAction.SHARE_NOTIFICATION, url);
    }

    public void trackEventShowCell(String title) {
        google.trackEvent(EventCategory.FEATURE_SHOW_CELL, AnalyticsAction.OPEN, title);
    }

    /**
     * Story finish, blank finish and load error share the ERROR_EVENT_MISSING_STORIES category
     * with no label.
     */
    public void trackEventStoryLoad() {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_FINISH);
    }

    public void trackEventStoryLoadBlank() {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_FINISH_BLANK);
    }

    /**
     * Google gets the error without details; Deepalytics, when enabled, gets the story ID and
     * error text.
     */
    public void trackEventStoryLoadError(String storyId, String error) {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_LOAD_ERROR);
        if(getDeepalyticsEnabled()) {
            deepalytics.trackEvent(new DeepalyticsComponent.StoryErrorEvent(storyId, error));
        }
    }

    public void trackEventStoryLoadTime(String time, AnalyticsAction typeAction) {
        google.trackEvent(EventCategory.ERROR_EVENT, typeAction, time);
    }

    public void trackEventStoryOpen(String storyId) {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN, storyId);
    }

    /**
     * Unlike the load error, Google receives the story ID as the label here.
     */
    public void trackEventStoryOpenError(String storyId, String error) {
        google.trackEvent(EventCategory.ERROR_EVENT_MISSING_STORIES, AnalyticsAction.STORY_OPEN_ERROR, storyId);
        if(getDeepalyticsEnabled()) {
            deepalytics.trackEvent(new DeepalyticsComponent.StoryErrorEvent(storyId, error));
        }
    }

    public void trackEventStorylineCell(AnalyticsAction typeAction, String title) {
        google.trackEvent(EventCategory.FEATURE_STORYLINE_CELL, typeAction, title);
    }

    public void trackEventStorylineNext(String value) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_NEXT, value);
    }

    public void trackEventStorylinePrevious(String value) {
        google.trackEvent(EventCategory.STORYLINE_EVENT, AnalyticsAction.STORYLINE_PREV, value);
    }

    public void trackEventSystemNotifications() {
        trackNotificationAction(AnalyticsAction.SYSTEM_NOTIFICATIONS);
    }

    /**
     * A null tab sends an empty action string with no label.
     */
    public void trackEventTabFeature(TabName value) {
        google.trackEvent(EventCategory.FEATURE_TABS, (value != null)?value.getValue():"", null);
    }

    public void trackEventUnSave() {
        google.trackUXEvent(AnalyticsAction.TABLET_UNSAVE, AnalyticsAction.PHONE_UNSAVE);
    }

    /**
     * The label joins util's message for the what and extra codes, the connection type, the
     * network state's text, the video ID and the source.
     */
    public void trackEventVideoErrorDidNotStart(int what, int extra, String dataConnectionType, NetworkInfo.State dataState, String videoId, String videoSrc) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(util.getVideoViewErrorMessage(what, extra))
                .append(NETWORK_TYPE)
                .append(dataConnectionType)
                .append(NETWORK_STATE)
                .append(dataState)
                .append(ORIGINAL_ID)
                .append(videoId)
                .append(CONTENT_SRC)
                .append(videoSrc);
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_DIDNOT_START,
                stringBuilder.toString());
    }

    /**
     * Same label shape as the did-not-start error, with the seek position in place of the network
     * fields.
     */
    public void trackEventVideoErrorDuringPlay(int what, int extra, long seekPosition, String videoId,
                                               String videoSrc) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(util.getVideoViewErrorMessage(what, extra))
                .append(POSITION)
                .append(seekPosition)
                .append(ORIGINAL_ID)
                .append(videoId)
                .append(CONTENT_SRC)
                .append(videoSrc);
        google.trackEvent(EventCategory.ERROR_EVENT, AnalyticsAction.ERROR_VIDEO_STOPPED_PLAYING,
                stringBuilder.toString());
    }

    /**
     * Unlike trackActionBase, this adds no page name or type: Google gets the action with no label
     * and Adobe gets a Miso action with the caller's map converted.
     */
    protected void trackMisoActionBase(AnalyticsAction actionType, HashMap<AdobeContextData, String> data){
        google.trackEvent(EventCategory.KPI_EVENT, actionType, null);
        adobe.trackMisoAction(actionType, util.convertContextDataMapping(data));
    }

    // Public Miso
    public void trackMisoPage(String title, PageType pageType){
        // Stores the page name and type and then builds a string-keyed map from the
        // AdobeContextData values. The overload below reads the page name and type back from the
        // keys "news.pagename" and "news.newpagetype", so they carry through only when those enum
        // values equal these keys.
        util.setCurrentPageName(pageType, title);
        util.setCurrentPageType(pageType.getValue());

        HashMap<String, String> data = new HashMap<>();
        data.put(AdobeContextData.PAGE_NAME.getValue(),(util.getCurrentPageName()));
        data.put(AdobeContextData.NEW_PAGE_TYPE.getValue(), (util.getCurrentPageType() != null)?util.getCurrentPageType():"");
        data.put(AdobeContextData.CONTENT_CATEGORY.getValue(), title);
        data.put(AdobeContextData.SERVER.getValue(), "brarelia");
        trackMisoPage(data);
    }

    public void trackMisoPage(Map<String, String> data){
        // A null or empty map is ignored, leaving the current page state unchanged. Otherwise the
        // page state is overwritten from the map, and the map is copied into an Object-valued map
        // for Adobe.
        if(data != null && !data.isEmpty()){
            util.setCurrentPageName(data.get("news.pagename"));
            util.setCurrentPageType(data.get("news.newpagetype"));
            HashMap<String, Object> trackData = new HashMap<String, Object>(data);

            google.trackPage(util.getCurrentPageName());
            adobe.trackMisoPage(util.getCurrentPageName(), trackData);
        }
    }

    /**
     * Sends the lowercased action as PAGE_EVENTS through the Miso path, without page name or type.
     */
    public void trackMisoPageEventAction(AnalyticsAction actionType) {
        HashMap<AdobeContextData, String> data = new HashMap<>();

        data.put(AdobeContextData.PAGE_EVENTS, actionType.getValue().toLowerCase(Locale.US));
        trackMisoActionBase(actionType, data);
    }

    /**
     * The position is zero-based and reported one-based, e.g. 0 becomes "1".
     */
    public void trackModalClick(int position){
        HashMap<AdobeContextData, String> data = new HashMap<>();

        data.put(AdobeContextData.LINK_POSITION, String.valueOf(position+1));
        data.put(AdobeContextData.LINK_LOCATION, "modal");
        data.put(AdobeContextData.PAGE_EVENTS, AnalyticsAction.MODAL_CLICK.getValue());
        trackMisoActionBase(AnalyticsAction.MODAL_CLICK, data);
    }

    /**
     * The normalized section, subsection and title form the page name, and the section and
     * subsection are also sent as the category and first subcategory.
     */
    public void trackPageArticle(NewsItem newsItem) {
        String[] names  = {util.normalizeSectionString(newsItem.getSection()),
                util.normalizeSectionString(newsItem.getSubSection()),
                util.normalizeTitleString(newsItem.getTitle())};
        util.setCurrentPageName(PageType.ARTICLE, names);
        util.setCurrentPageType(PageType.ARTICLE.getValue());

        HashMap<AdobeContextData, String> data = new HashMap<>();

        data.put(AdobeContextData.CONTENT_CATEGORY, names[0]);
        data.put(AdobeContextData.AUTHOR, newsItem.getByline());
        data.put(AdobeContextData.SUBCAT_1, names[1]);
        data.put(AdobeContextData.CONTENT_TYPE, PageType.ARTICLE.getValue());
        data.put(AdobeContextData.VERTICAL_NAME, util.normalizeSectionString(newsItem.getVertical()));

        trackPageBase(data);
    }

    /**
     * A blank block ID is left out. A null date keeps the published date already stored in util,
     * which later digest actions keep reporting, while a non-null date replaces it.
     */
    public void trackPageDigestBlock(String feedTitle, Date feedDate, String blockID, int position) {
        util.setCurrentPageName(PageType.DIGEST_BLOCK, feedTitle);
        util.setCurrentPageType(PageType.DIGEST_BLOCK.getValue());
        HashMap<AdobeContextData, String> data = new HashMap<>();

        if(!TextUtils.isEmpty(blockID)) {
            data.put(AdobeContextData.BLOCK_LABEL, blockID);
        }
        if(feedDate != null){
            data.put(AdobeContextData.PUBLISHED, util.getDateFormatMap().get("MM-dd-yyyy").format(feedDate));
            util.setCurrentPublishedDate(feedDate);
        }
        data.put(AdobeContextData.CONTENT_TYPE, PageType.DIGEST_BLOCK.getValue());
        data.put(AdobeContextData.BLOCK_POSITION, String.valueOf(position));
        trackPageBase(data);
    }

    /**
     * Passes a null date and block ID, so the stored published date and block label are left
     * alone.
     */
    public void trackPageDigestIntroOutro(String feedTitle, int position) {
        //append the current Eastern date to the title
        trackPageDigestBlock(feedTitle + "_" + util.getCurrentEasternTime("Md"), null, null, position);
    }

    /**
     * Looks up the feed asynchronously and tracks only when it arrives. addType becomes the page
     * type and pageType the page-name type. The saved and history IDs are tracked with fixed names
     * whatever the feed holds, and for other IDs a null feed tracks nothing.
     */
    public void trackPageFront(final PageType addType, final PageType pageType, final String playlistID, final String value) {
        D.I().getLegacyModelStore().feedById(playlistID)
                .subscribe(new ReportErrorObserver<Feed>("AnalyticsEventTracker:trackPageFront:" + playlistID) {
                    @Override
                    public void onNext(Feed feed) {
                        switch (playlistID){
                            case "XXXsaved":
                                trackPageFrontBase(PageType.SAVED, null, PageName.SAVED.getValue(), null);
                                break;
                            case "XXXhistory":
                                trackPageFrontBase(PageType.HISTORY, null, PageName.HISTORY.getValue(), null);
                                break;
                            default:
                                if(feed != null) {
                                    String pageName;
                                    PageType selectedPageType = pageType;
                                    // Broadcast playlists are named by feed title and typed
                                    // PAST_BROADCAST. Others are named by feed ID, and
                                    // TopStorylines also switch the name type to STORYLINE.
                                    if (feed.getPlaylistType().equals(Feed.PlaylistType.Broadcasts)) {
                                        pageName = feed.getTitle();
                                        selectedPageType = PageType.PAST_BROADCAST;
                                    }
                                    else {
                                        boolean isTopStorylines = feed.getPlaylistType().equals(Feed.PlaylistType.TopStorylines);
                                        pageName = feed.getId();
                                        if (isTopStorylines) {
                                            selectedPageType = PageType.STORYLINE;
                                        }
                                    }
                                    trackPageFrontBase(addType, selectedPageType, pageName, value);
                                }
                        }
                    }
                });
    }

    /**
     * Uses one page type for both roles and sends no value.
     */
    public void trackPageFront(final PageType pageType, final String playlistID){
        trackPageFront(pageType, pageType, playlistID, null);
    }

    /**
     * With no page type, trackPageFrontBase stores null and the page type is sent as an empty
     * string.
     */
    public void trackPageFront(final String playlistID){
        trackPageFront(null, playlistID);
    }

    /**
     * The page name has no page-type part and comes from PageName.SEARCH, and the search term goes
     * into the context data.
     */
    public void trackPageSearch(String searchTerm) {
        util.setCurrentPageName(null, PageName.SEARCH.getValue());
        util.setCurrentPageType(PageType.SEARCH.getValue());

        HashMap<AdobeContextData, String> data = new HashMap<>();
        data.put(AdobeContextData.SEARCH_TERM, searchTerm);
        trackPageBase(data);
    }

    /**
     * Uses the playlist ID as the page name directly, without the feed lookup that trackPageFront
     * does.
     */
    public void trackPageTVFront(String playlistID) {
        trackPageFrontBase(PageType.FRONT, PageType.FRONT, playlistID, null);
    }

    /**
     * A null tab gives an empty name and category instead of failing.
     */
    public void trackPageTab(final TabName tab) {
        util.setCurrentPageName(PageType.TAB, (tab != null) ? tab.getValue() : "");
        util.setCurrentPageType((PageType.TAB.getValue()));
        HashMap<AdobeContextData, String> data = new HashMap<>();
        data.put(AdobeContextData.CONTENT_CATEGORY, (tab != null) ? tab.getValue() : "");
        trackPageBase(data);
    }

    /**
     * Sends the new start and end through the Miso path with NEW_QUIET_TIME as both the event and
     * the action.
     */
    public void trackQuietTimeChanged(String start, String end) {
        HashMap<AdobeContextData, String> data = new HashMap<>();
        data.put(AdobeContextData.SILENT_MODE_START, start);
        data.put(AdobeContextData.SILENT_MODE_END, end);
        data.put(AdobeContextData.PAGE_EVENTS, AnalyticsAction.NEW_QUIET_TIME.getValue());
        trackMisoActionBase(AnalyticsAction.NEW_QUIET_TIME, data);
    }

    /**
     * The flag picks both the SILENT_MODE_ACTION value and the tracked action: true uses
     * QUIET_TIME_ENABLED, false QUIET_TIME_DISABLED.
     */
    public void trackQuietTimeEnabled(boolean isEnabled, String start, String end) {
        HashMap<AdobeContextData, String> data = new HashMap<>();
        data.put(AdobeContextData.SILENT_MODE_START, start);
        data.put(AdobeContextData.SILENT_MODE_END, end);
        data.put(AdobeContextData.SILENT_MODE_ACTION, (isEnabled)?AnalyticsAction.QUIET_TIME_ENABLED.getValue():AnalyticsAction.QUIET_TIME_DISABLED.getValue());
        trackMisoActionBase((isEnabled)?AnalyticsAction.QUIET_TIME_ENABLED:AnalyticsAction.QUIET_TIME_DISABLED, data );
    }

    /**
     * Sent to Deepalytics only, and only while it is enabled.
     */
    public void trackRequestErrorEvent(String name, String message, String code){
        if(getDeepalyticsEnabled()){
            deepalytics.trackEvent(new DeepalyticsComponent.RequestErrorEvent(name, message, code));
        }
    }

    /**
     * Delegates with a null type.
     */
    public void trackRequestEvent(String name, String url){
        trackRequestEvent(name, url, null);
    }

    public void trackRequestEvent(String name, String url, String type){}

    public void trackRequestSuccessEvent(String name, String etag, String code) {}

    /**
     * The caller's entries are added last, so any keys equal to the social action or platform keys
     * replace them. The map goes to Adobe as is, without the conversion the other action methods
     * use.
     */
    public void trackShareAction(AnalyticsAction socialAction, String socialPlatform, Map<String, String> data) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put(AdobeContextData.SOCIAL_ACTION.getValue(), socialAction.getValue());
        contextData.put(AdobeContextData.SOCIAL_PLATFORM.getValue(), socialPlatform);
        contextData.putAll(data);

        google.trackEvent(EventCategory.KPI_EVENT, socialAction, null);
        adobe.trackMisoAction(socialAction, contextData);
    }

    /**
     * The index is zero-based and sent one-based, e.g. 4 becomes "5".
     */
    public void trackSlideshowAction(AnalyticsAction action, String title, int currentIndex) {
        HashMap<AdobeContextData, String> data = new HashMap<>();
        data.put(AdobeContextData.SLIDESHOW_ACTION, action.getValue());
        data.put(AdobeContextData.SLIDESHOW_NAME, title);
        data.put(AdobeContextData.SLIDESHOW_NUMBER, String.valueOf(currentIndex+1));
        trackMisoActionBase(action, data);
    }

    /**
     * Starts a comScore clip labelled as an ad with its label and unique ID, then a PLAY event at
     * position 0.
     */
    public void trackStreamSenseAd(HashMap<String, String> data, String clipLabel, String uniqueId) {
        comscore.trackStreamSenseClip(data, ComScoreMediaType.AD.getValue(), clipLabel, uniqueId);
        trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0L);
    }

    /**
     * Same as the ad version but typed as video and without a label or ID; the comScore PLAY
     * starts at position 0.
     */
    public void trackStreamSenseClip(HashMap<String, String> data) {
        comscore.trackStreamSenseClip(data, ComScoreMediaType.VIDEO.getValue());
        trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0L);
    }

    /**
     * Direct pass-through, also used by trackActionClipUnload to send the END event at the
     * player's progress.
     */
    public void trackStreamSenseEvent(ComscoreComponent.VideoStreamEventType type, long position) {
        comscore.trackStreamSenseEvent(type, position);
    }

    /**
     * The lowercased action goes into VIDEO_PREVIEWS_TOGGLE, not PAGE_EVENTS, through the Miso
     * path.
     */
    public void trackVideoPreviewAction(AnalyticsAction actionType) {
        HashMap<AdobeContextData, String> data = new HashMap<>();

        data.put(AdobeContextData.VIDEO_PREVIEWS_TOGGLE, actionType.getValue().toLowerCase(Locale.US));
        trackMisoActionBase(actionType, data);
    }
}
