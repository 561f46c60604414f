// Stand-in for Adobe Media Heartbeat (not served here / service unreachable): logs sessions and events under tag "Heartbeat".
package com.adobe.primetime.va.simple;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MediaHeartbeat {
    private static final String TAG = "Heartbeat";

    /**
     * Kept but never called; the Adobe library asks the delegate for playhead and QoS while a
     * session is tracked.
     */
    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
        Log.i(TAG, "new MediaHeartbeat " + config);
    }

    /**
     * Only logs; the Adobe library sends session pings to the configured tracking server.
     */
    public void trackSessionStart(MediaObject mediaInfo, Map<String, String> contextData) {
        Log.i(TAG, "trackSessionStart " + mediaInfo + " " + contextData);
    }

    public void trackPlay() {
        Log.i(TAG, "trackPlay");
    }

    public void trackPause() {
        Log.i(TAG, "trackPause");
    }

    public void trackComplete() {
        Log.i(TAG, "trackComplete");
    }

    public void trackSessionEnd() {
        Log.i(TAG, "trackSessionEnd");
    }

    public void trackEvent(Event event, MediaObject info, Map<String, String> contextData) {
        Log.i(TAG, "trackEvent " + event + " " + info + " " + contextData);
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType) {
        return new MediaObject("media")
                .put("name", name).put("mediaId", mediaId).put("length", length).put("streamType", streamType);
    }

    public static MediaObject createAdBreakObject(String name, long position, Double startTime) {
        return new MediaObject("adBreak")
                .put("name", name).put("position", position).put("startTime", startTime);
    }

    public static MediaObject createAdObject(String name, String adId, long position, Double length) {
        return new MediaObject("ad")
                .put("name", name).put("adId", adId).put("position", position).put("length", length);
    }

    public static void nielsenConfigure(Context context, Map<String, Object> config) {
        Log.i(TAG, "nielsenConfigure " + config);
    }

    /** No opt-out page can be reached here, so a blank page is returned. */
    public static String nielsenOptOutURLString() {
        Log.i(TAG, "nielsenOptOutURLString");
        return "about:blank";
    }

    public interface MediaHeartbeatDelegate {
        Double getCurrentPlaybackTime();

        MediaObject getQoSObject();
    }

    public static final class MediaObjectKey {
        public static final String NielsenAdMetadata = "nielsen_ad_metadata";
        public static final String NielsenContentMetadata = "nielsen_content_metadata";
        public static final String NielsenChannelMetadata = "nielsen_channel_metadata";

        private MediaObjectKey() {
        }
    }

    public enum Event {
        AdBreakStart, AdBreakComplete, AdStart, AdComplete, SeekStart, SeekComplete
    }
}
