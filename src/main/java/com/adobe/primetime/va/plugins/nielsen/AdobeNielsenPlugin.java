/*
 * Relays player, heartbeat and clock events to the AppSdk measurement SDK as play, stop, end,
 * metadata, playhead and ID3 calls. In bootstrap, handler names are bound to the ICallback fields,
 * and triggers are bound to those names; ParamMapping entries fill each handler's payload map with
 * keys such as videoHead, isInAd and streamType. Handlers update shared playback flags, _playhead
 * and _aaData, then go through callNielsenCommand, which wraps an SDK-calling callback into a
 * Command on _queuedNielsenCommands rather than calling the SDK directly. A queue is created on
 * each video_load, and onConfigLoaded resumes it once the loaded settings report
 * isNielsenSupported. configure must run before the first video_load, because requestDTMConfig
 * reads _config.configKey.
 */
package com.adobe.primetime.va.plugins.nielsen;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.core.Trigger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.plugin.IPluginConfig;
import com.adobe.primetime.core.plugin.ParamMapping;
import com.adobe.primetime.core.plugin.PluginManager;
import com.adobe.primetime.core.radio.Command;
import com.adobe.primetime.core.radio.CommandQueue;
import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.plugins.nielsen.dtm.AdobeNielsenDTMSettings;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements IAppNotifier so that setupNielsen can register this instance with AdobeNielsenAPI,
 * and implements the settings delegate so that AdobeNielsenDTMSettings reports back through
 * onConfigLoaded or onConfigError.
 */
public class AdobeNielsenPlugin extends BasePlugin implements IAppNotifier, AdobeNielsenDTMSettings.NielsenDTMSettingsDelegate {

   // internal commands
   private enum NielsenCommand {
      /**
       * callNielsenCommand maps each constant to exactly one _cmdNielsen* callback, and that
       * callback is what eventually calls the SDK.
       */
      PLAY,
      STOP,
      END,
      DISABLE_API,
      SET_PLAYHEAD,
      SEND_ID3,
      LOAD_METADATA,
      LOAD_OCR_METADATA,
   };


   /**
    * Created anew on each video_load and set to null by disable or by an unload that arrives
    * before the config loaded. While it is null, addNielsenCommand silently discards commands.
    */
   private CommandQueue _queuedNielsenCommands;
   /**
    * Replaced on every requestDTMConfig call. Its isMTVRSupported and isOCRSupported flags decide
    * whether the ID3 and OCR metadata callbacks reach the SDK.
    */
   private AdobeNielsenDTMSettings _settings;
   private AdobeNielsenPluginConfig _config;
   /**
    * Clock interval sent by resetTimer when it creates the adobe-nielsen timer. configure sets it
    * to 1.
    */
   private double _interval;
   /**
    * Whole seconds sent with SET_PLAYHEAD. setPlayhead computes it as elapsed ad time during ads,
    * as epoch seconds for linear or live streams, and as the truncated video playhead otherwise.
    */
   private long _playhead = 0;
   /**
    * String values collected from the video_start and ad_start payloads. loadNielsenMetadata reads
    * them as fallbacks, and setPlayhead parses videoLength from them. It is cleared on every
    * restart.
    */
   Map _aaData = null;
   /**
    * Built by setUpContextData and handed out by the data resolver under the "meta" key. It stays
    * null when there was no SDK handle at video load.
    */
   Map _contextData = null;

   /**
    * SDK-side session state. _nielsenStarted means PLAY was queued, _nielsenPaused starts as TRUE
    * so that the first play resumes the clock, _nielsenCompleted guards endTracking, and
    * _nielsenContentCompleted makes sure END is queued at most once per video.
    */
   private Boolean _nielsenStarted;
   private Boolean _nielsenPaused;
   private Boolean _nielsenCompleted;
   private Boolean _nielsenContentCompleted;

   /**
    * Player-side state mirrored from events. pauseIfNeeded and resumeIfNeeded act only when
    * started is true and paused, seeking and buffering are all false.
    */
   private Boolean _playbackStarted;
   private Boolean _playbackPaused;
   private Boolean _playbackSeeking;
   private Boolean _playbackBuffering;
   private Boolean _playbackPlayingAdBreak;
   /**
    * Set by setPlayhead when the content playhead is within 3 seconds of videoLength. A later ad
    * metadata load then ends content tracking.
    */
   private Boolean _playbackCloseToContentEnd;
   /**
    * Set by onConfigLoaded and cleared by cancelDTMConfigRequest. video_unload checks it to decide
    * between discarding the queue and ending tracking.
    */
   private Boolean _configLoaded;
   /**
    * Times in milliseconds from Calendar. _adPausedStartTS is 0 when no ad pause is open, and
    * _adPausedTime sums the paused time of the current ad, which setPlayhead subtracts from
    * elapsed ad time.
    */
   private long _adStartTS;
   private long _adPausedStartTS;
   private long _adPausedTime;

   /**
    * Static fields, shared by every instance. setupNielsen overwrites them only when it obtains a
    * new SDK handle.
    */
   private static String sdkVersion = "0.0";
   // Platform specific variables
   private static String nuid = "unknown";
   private static String idfa = "unknown";

   // Nielsen App SDK Handle
   private static AppSdk _nielsenAppSDK;


   // Callback functions

   private ICallback _cmdVideoLoad = new ICallback() {
      // On video_load, clears per-video state, starts a fresh command queue, obtains the SDK,
      // starts the settings request and builds the context data.
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdVideoLoad()");

         if (!_canProcess()) return null;

         // Runs before the new queue is assigned so that flags from the previous video do not leak
         // into this one. The old queue reference is simply replaced.
         restartNielsenPlugin();

         _queuedNielsenCommands = new CommandQueue(true);

         // setupNielsen must come first: setUpContextData builds nothing while _nielsenAppSDK is
         // null.
         setupNielsen();
         requestDTMConfig();
         setUpContextData();

         return null;
      }
   };

   private ICallback _cmdVideoUnload = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdVideoUnload()");

         // reset error info
         if (!_canProcess()) {
            _errorInfo = null;
            cancelDTMConfigRequest();
            return null;
         }

         // The settings never arrived, so every command queued for this video is cancelled instead
         // of being sent.
         if (!_configLoaded) {
            if (_queuedNielsenCommands != null) {
               _queuedNielsenCommands.cancelAllCommands();
               _queuedNielsenCommands = null;
            }
            cancelDTMConfigRequest();
            return null;
         }

         // Refreshes _playhead first. endTracking(false) queues STOP and END but no final
         // SET_PLAYHEAD.
         setPlayhead(getVideoHead(payload), getIsInAd(payload), getStreamType(payload), null);
         endTracking(false);

         return null;
      }
   };


   /**
    * Copies analytics and session identifiers from the video_start payload into _aaData as
    * strings, keeping values from earlier events when a key is absent. sessionId is stored under
    * vsid.
    */
   private final ICallback _cmdVideoStart = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdVideoStart()");

         if (!_canProcess()) return null;

         if (null != payload) {
            HashMap _payload = (HashMap)payload;
            Object rsid = _payload.get("rsid");
            Object mid = _payload.get("mid");
            Object sessionId = _payload.get("sessionId");
            Object videoId = _payload.get("videoId");
            Object videoLength = _payload.get("videoLength");

            if (_aaData == null) _aaData = new HashMap();
            if (rsid != null) _aaData.put("rsid", rsid.toString());
            if (mid != null) _aaData.put("mid", mid.toString());
            if (sessionId != null) _aaData.put("vsid", sessionId.toString());
            if (videoId != null) _aaData.put("videoId", videoId.toString());
            if (videoLength != null) _aaData.put("videoLength", videoLength.toString());
         }

         // Loads content metadata and queues PLAY if the session has not started yet, but skips
         // the playhead, because _playhead has not been computed for this video.
         beginTracking(Boolean.FALSE, Boolean.TRUE);

         // Marked as started even when beginTracking queued nothing because the SDK was invalid,
         // so later beginTracking calls do not queue PLAY.
         _nielsenStarted = Boolean.TRUE;

         return null;
      }
   };


   /**
    * On video_complete, endTracking(true) queues the final content playhead before END, provided
    * content END was not already sent.
    */
   private ICallback _cmdVideoComplete = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdVideoComplete()");

         if (!_canProcess()) return null;

         setPlayhead(getVideoHead(payload), getIsInAd(payload), getStreamType(payload), null);
         endTracking(true);

         return null;
      }
   };


   private ICallback _cmdVideoIdleStart = new ICallback() {
      @Override
      public Object call(Object payload) {
         // endTracking runs while the old flags still describe the session. restartNielsenPlugin
         // then clears them but keeps the queue, the settings and _configLoaded.
         _logger.debug(_logTag, "#_cmdVideoIdleStart()");

         if (!_canProcess()) return null;

         endTracking(false);
         restartNielsenPlugin();

         return null;
      }
   };


   // Play, Pause, Ad/Content state handling
   private ICallback _cmdPlay = new ICallback() {
      // The flags are set before resumeIfNeeded, because it resumes only when _playbackStarted is
      // true and _playbackPaused is false.
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdPlay()");

         if (!_canProcess()) return null;

         _playbackPaused = Boolean.FALSE;
         _playbackStarted = Boolean.TRUE;

         resumeIfNeeded(getIsInAd(payload), getVideoHead(payload), getStreamType(payload));

         return null;
      }
   };


   private ICallback _cmdPause = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdPause()");

         if (!_canProcess()) return null;

         // pauseIfNeeded runs before _playbackPaused is set, because it checks that flag.
         // Reversing the two lines would skip the stop and the ad pause timestamp.
         pauseIfNeeded(getVideoHead(payload), getIsInAd(payload), getStreamType(payload));
         _playbackPaused = Boolean.TRUE;

         return null;
      }
   };


   /**
    * On ad_start, records ad identifiers, closes out content playback if it was running, and
    * restarts the ad clock before switching metadata to the ad.
    */
   private ICallback _cmdAdStart = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdAdStart()");

         if (!_canProcess()) return null;

         if (null != payload) {
            HashMap _payload = (HashMap)payload;
            Object adId = _payload.get("adId");
            Object adLength = _payload.get("adLength");

            if (_aaData == null) _aaData = new HashMap();
            if (adId != null) _aaData.put("adId", adId.toString());
            if (adLength != null) _aaData.put("adLength", adLength.toString());
         }

         // Content was playing, so the last content playhead is queued before the switch;
         // _playbackPlayingAdBreak is still FALSE here.
         if (_playbackStarted && !_playbackPlayingAdBreak) {
            setPlayhead(getVideoHead(payload), _playbackPlayingAdBreak, getStreamType(payload), null);
            setNielsenPlayheadPosition(_playbackPlayingAdBreak);
         }

         // Resetting the ad timestamps before setPlayhead makes the ad playhead start at 0. For
         // example, now equals _adStartTS with no pause, so (now − start − 0) / 1000 gives 0.
         _adStartTS = Calendar.getInstance().getTimeInMillis();
         _adPausedTime = 0;
         _adPausedStartTS = 0;

         _playbackPlayingAdBreak = Boolean.TRUE;
         setPlayhead(getVideoHead(payload), _playbackPlayingAdBreak, getStreamType(payload), null);
         // Loads ad metadata and queues the ad playhead. PLAY is queued only if the session was
         // not started yet.
         beginTracking(_playbackPlayingAdBreak);

         return null;
      }
   };


   /**
    * Sends the final playhead of the finished ad.
    */
   private ICallback _cmdAdComplete = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdAdComplete()");

         if (!_canProcess()) return null;

         setPlayhead(getVideoHead(payload), Boolean.TRUE, getStreamType(payload), null);
         setNielsenPlayheadPosition(true);

         // Switches back to content only when the player reports it has left the ad break. Between
         // ads in one break, ad mode stays on until the next ad_start.
         if (_playbackPlayingAdBreak && !getIsInAdBreak(payload)) {
            setPlayhead(getVideoHead(payload), Boolean.FALSE, getStreamType(payload), null);
            beginTracking(Boolean.FALSE);

            _playbackPlayingAdBreak = Boolean.FALSE;
         }

         // Only the pause counters are reset; _adStartTS keeps its value until the next ad_start.
         _adPausedTime = 0;
         _adPausedStartTS = 0;

         return null;
      }
   };


   private ICallback _cmdSeekStart = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdSeekStart()");

         if (!_canProcess()) return null;

         // Stops measurement at the current playhead if playback was active. _playbackSeeking is
         // set afterwards, because pauseIfNeeded checks it.
         pauseIfNeeded(getVideoHead(payload), getIsInAd(payload), getStreamType(payload));
         _playbackSeeking = Boolean.TRUE;

         return null;
      }
   };


   private ICallback _cmdSeekComplete = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdSeekComplete()");

         if (!_canProcess()) return null;

         // The flag is cleared first, so that resumeIfNeeded sees no remaining seek.
         _playbackSeeking = Boolean.FALSE;
         resumeIfNeeded(getIsInAd(payload), getVideoHead(payload), getStreamType(payload));

         return null;
      }
   };


   private ICallback _cmdBufferStart = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdBufferStart()");

         if (!_canProcess()) return null;

         // Same ordering as seek start: pause first, then mark buffering.
         pauseIfNeeded(getVideoHead(payload), getIsInAd(payload), getStreamType(payload));
         _playbackBuffering = Boolean.TRUE;

         return null;
      }
   };


   private ICallback _cmdBufferComplete = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdBufferComplete()");

         if (!_canProcess()) return null;

         // The flag is cleared before resumeIfNeeded. Playback resumes only if no pause or seek is
         // still open.
         _playbackBuffering = Boolean.FALSE;
         resumeIfNeeded(getIsInAd(payload), getVideoHead(payload), getStreamType(payload));

         return null;
      }
   };


   private ICallback _cmdTimedMetadata = new ICallback() {
      @Override
      public Object call(Object payload) {
         _logger.debug(_logTag, "#_cmdTimedMetadata()");

         if (!_canProcess()) return null;

         // Only a non-empty String _eventData is queued as SEND_ID3. When the command runs, the
         // send callback still drops it unless the settings report isMTVRSupported.
         if (null != payload) {
            HashMap _payload = (HashMap)payload;
            Object _eventData = _payload.get("_eventData");
            if (_eventData instanceof String) {
               String id3 = (String)_eventData;

               if (null == id3 || id3.length() == 0)
                  _logger.debug(_logTag, "#onTimedMetadata: ID3 with Nielsen tracking data NOT found: " + id3 + ")");
               else {
                  _logger.debug(_logTag, "#onTimedMetadata: ID3 with Nielsen tracking data found: " + id3 + ")");
                  callNielsenCommand(NielsenCommand.SEND_ID3, (Object) id3);
               }
            }
         }

         return null;
      }
   };


   /**
    * Called by the adobe-nielsen clock tick and directly by resumeIfNeeded with a hand-built
    * payload. Each call updates _playhead and queues SET_PLAYHEAD.
    */
   private ICallback _onTick = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (!_canProcess()) return null;

         if (payload != null && _nielsenAppSDK != null) {
            double videoHead = getVideoHead(payload);
            Boolean isInAd = getIsInAd(payload);
            String streamType = getStreamType(payload);

            // The player no longer reports an ad while the plugin is still in ad mode, for example
            // when ad_complete arrived with isInAdBreak still true. The tick then performs the
            // switch back to content metadata.
            if (_playbackPlayingAdBreak && !isInAd) {
               _logger.debug(_logTag, "#Switch to content from ad. Playhead: " + _playhead);

               setPlayhead(videoHead, Boolean.FALSE, streamType, null);
               beginTracking(Boolean.FALSE);
               _playbackPlayingAdBreak = Boolean.FALSE;
            }
            else {
               // just update playhead
               setPlayhead(videoHead, _playbackPlayingAdBreak, streamType, null);
               setNielsenPlayheadPosition(_playbackPlayingAdBreak);
            }
         }

         return null;
      }
   };


   private ICallback _cmdHeartbeatPluginError = new ICallback() {
      @Override
      public Object call(Object payload) {
         // Only the first heartbeat error is handled. Later ones return while _errorInfo is set.
         if (_errorInfo != null) {// error already been handled
            return null;
         }

         // force on stop
         if (_nielsenAppSDK != null && _configLoaded && _nielsenStarted) {
            endTracking(true);
         }

         // From here on, _canProcess returns false for every player and clock handler, until
         // video_unload's error branch clears _errorInfo.
         _errorInfo = new ErrorInfo("Internal error", "HeartbeatPlugin is in ERROR state.");
         _trigger("error", _errorInfo);
         if (_delegate != null) {
            _delegate.onError(_errorInfo);
         }

         return null;
      }
   };


   private ICallback _cmdNielsenPlay = new ICallback() {
      @Override
      public Object call(Object payload) {
         // Each SDK callback runs when the queue executes its Command, not when it was queued, so
         // it checks again that the handle exists and is valid. The payload is the JSON string
         // built from getChannelInfo.
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            _nielsenAppSDK.play((String)payload);
         }
         return null;
      }
   };


   private ICallback _cmdNielsenStop = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            _nielsenAppSDK.stop();
         }
         return null;
      }
   };


   private ICallback _cmdNielsenEnd = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            _nielsenAppSDK.end();
         }
         return null;
      }
   };


   private ICallback _cmdNielsenLoadMetadata = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            // The payload is the JSON string from loadNielsenMetadata. A non-String payload would
            // throw ClassCastException.
            _nielsenAppSDK.loadMetadata(((String)payload));
         }
         return null;
      }
   };


   private ICallback _cmdNielsenLoadOCRMetadata = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            // Sends metadata only when the loaded settings report isOCRSupported and the payload
            // is a String.
            if (_settings.isOCRSupported && payload != null) {
               if (payload instanceof String) {
                  _nielsenAppSDK.loadMetadata(((String)payload));
               }
            }
         }
         return null;
      }
   };


   private ICallback _cmdNielsenSetPlayhead = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            // The payload is _playhead boxed as a Long by setNielsenPlayheadPosition.
            _nielsenAppSDK.setPlayheadPosition((Long)payload);
         }
         return null;
      }
   };


   private ICallback _cmdNielsenSendID3 = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            // Gated on isMTVRSupported. _settings must still be set when the command runs.
            if (_settings.isMTVRSupported && payload != null) {
               if (payload instanceof String) {
                  _nielsenAppSDK.sendID3(((String)payload));
               }
            }
         }
         return null;
      }
   };


   private ICallback _cmdNielsenDisableApi = new ICallback() {
      @Override
      public Object call(Object payload) {
         if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
            // The payload is a Boolean, where true disables the SDK API.
            _nielsenAppSDK.appDisableApi(((Boolean)payload));
         }
         return null;
      }
   };


   // Delegate
   private com.adobe.primetime.va.plugins.nielsen.AdobeNielsenPluginDelegate _delegate;
   /**
    * Non-null marks the plugin as being in error state; _canProcess checks it.
    */
   private ErrorInfo _errorInfo;


   /**
    * Content flags start as FALSE and _nielsenPaused as TRUE, so that the first play passes
    * resumeIfNeeded.
    */
   public AdobeNielsenPlugin(com.adobe.primetime.va.plugins.nielsen.AdobeNielsenPluginDelegate delegate) {
      super("adobe-nielsen");
      _nielsenStarted = Boolean.FALSE;
      _nielsenPaused = Boolean.TRUE;
      _nielsenCompleted = Boolean.FALSE;
      _nielsenContentCompleted = Boolean.FALSE;

      _playbackStarted = Boolean.FALSE;
      _playbackPaused = Boolean.FALSE;
      _playbackSeeking = Boolean.FALSE;
      _playbackBuffering = Boolean.FALSE;
      _playbackPlayingAdBreak = Boolean.FALSE;
      _playbackCloseToContentEnd = Boolean.FALSE;
      _configLoaded = Boolean.FALSE;
      _adStartTS = 0;
      _adPausedStartTS = 0;
      _adPausedTime = 0;

      _delegate = delegate;
      _errorInfo = null;
      // Resets the static handle shared by all instances, so the next setupNielsen fetches the SDK
      // again from AdobeNielsenAPI.
      _nielsenAppSDK = null;

      _setupDataResolver();
   }


   /**
    * Binds each event to a handler name. Every ParamMapping copies a source value into the payload
    * key that the getter methods read, for example video.playhead into videoHead.
    */
   private void _registerBehaviours() {
      _pluginManager.registerBehaviour(new Trigger("player", "video_load"),
         this, "handleVideoLoad", null);

      ArrayList videoUnloadParams = new ArrayList();
      videoUnloadParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      videoUnloadParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      videoUnloadParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "video_unload"),
         this, "handleVideoUnload", videoUnloadParams);


      ArrayList videoStartParams = new ArrayList();
      videoStartParams.add(new ParamMapping("adobe-analytics", "rsid", "rsid"));
      videoStartParams.add(new ParamMapping("adobe-analytics", "mid", "mid"));
      videoStartParams.add(new ParamMapping("adobe-heartbeat", "session_id", "sessionId"));
      videoStartParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      videoStartParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      videoStartParams.add(new ParamMapping("player", "video.length", "videoLength"));
      videoStartParams.add(new ParamMapping("player", "video.id", "videoId"));
      _pluginManager.registerBehaviour(new Trigger("player", "video_start"),
         this, "handleVideoStart", videoStartParams);

      ArrayList videoCompleteParams = new ArrayList();
      videoCompleteParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      videoCompleteParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      videoCompleteParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "video_complete"),
         this, "handleVideoComplete", videoCompleteParams);

      // Knowing when session has been idle
      _pluginManager.registerBehaviour(new Trigger("adobe-heartbeat", "video_idle_start"),
         this, "handleVideoIdleStart", null);

      ArrayList playParams = new ArrayList();
      playParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      playParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      playParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "play"),
         this, "handlePlay", playParams);

      ArrayList pauseParams = new ArrayList();
      pauseParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      pauseParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      pauseParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      _pluginManager.registerBehaviour(new Trigger("player", "pause"),
         this, "handlePause", pauseParams);

      ArrayList adStartParams = new ArrayList();
      adStartParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      adStartParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      adStartParams.add(new ParamMapping("player", "ad.id", "adId"));
      adStartParams.add(new ParamMapping("player", "ad.length", "adLength"));
      _pluginManager.registerBehaviour(new Trigger("player", "ad_start"),
         this, "handleAdStart", adStartParams);

      ArrayList adCompleteParams = new ArrayList();
      // ad_complete maps ad.isInAdBreak rather than ad.isInAd, which _cmdAdComplete reads through
      // getIsInAdBreak.
      adCompleteParams.add(new ParamMapping("player", "ad.isInAdBreak", "isInAdBreak"));
      adCompleteParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      adCompleteParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "ad_complete"),
         this, "handleAdComplete", adCompleteParams);

      ArrayList seekStartParams = new ArrayList();
      seekStartParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      seekStartParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      seekStartParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "seek_start"),
         this, "handleSeekStart", seekStartParams);

      ArrayList seekCompleteParams = new ArrayList();
      seekCompleteParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      seekCompleteParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      seekCompleteParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "seek_complete"),
         this, "handleSeekComplete", seekCompleteParams);

      ArrayList bufferStartParams = new ArrayList();
      bufferStartParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      bufferStartParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      bufferStartParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "buffer_start"),
         this, "handleBufferStart", bufferStartParams);

      ArrayList bufferCompleteParams = new ArrayList();
      bufferCompleteParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      bufferCompleteParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      bufferCompleteParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      _pluginManager.registerBehaviour(new Trigger("player", "buffer_complete"),
         this, "handleBufferComplete", bufferCompleteParams);

      _pluginManager.registerBehaviour(new Trigger("player", "timed_metadata"),
         this, "handleTimedMetadata", null);

      // Timed event registration
      ArrayList tickParams = new ArrayList();
      tickParams.add(new ParamMapping("player", "video.playhead", "videoHead"));
      tickParams.add(new ParamMapping("player", "video.streamType", "streamType"));
      tickParams.add(new ParamMapping("player", "ad.isInAd", "isInAd"));
      // The tick comes from the service.clock timer that resetTimer creates under the name
      // adobe-nielsen.
      _pluginManager.registerBehaviour(new Trigger("service.clock", "adobe-nielsen.tick"),
         this, "handleNielsenTimerTick", tickParams);

      _pluginManager.registerBehaviour(new Trigger("adobe-heartbeat", "error"),
         this, "handleHeartbeatPluginError", null);
   }


   private void _registerCommands() {
      // The handler name strings must match those in _registerBehaviours exactly; an unmatched
      // name leaves its event unhandled.
      _pluginManager.comply(this, "handleVideoLoad", _cmdVideoLoad);
      _pluginManager.comply(this, "handleVideoUnload", _cmdVideoUnload);
      _pluginManager.comply(this, "handleVideoStart", _cmdVideoStart);
      _pluginManager.comply(this, "handleVideoComplete", _cmdVideoComplete);
      _pluginManager.comply(this, "handleVideoIdleStart", _cmdVideoIdleStart);

      _pluginManager.comply(this, "handlePlay", _cmdPlay);
      _pluginManager.comply(this, "handlePause", _cmdPause);

      _pluginManager.comply(this, "handleAdStart", _cmdAdStart);
      _pluginManager.comply(this, "handleAdComplete", _cmdAdComplete);

      _pluginManager.comply(this, "handleSeekStart", _cmdSeekStart);
      _pluginManager.comply(this, "handleSeekComplete", _cmdSeekComplete);

      _pluginManager.comply(this, "handleBufferStart", _cmdBufferStart);
      _pluginManager.comply(this, "handleBufferComplete", _cmdBufferComplete);

      _pluginManager.comply(this, "handleTimedMetadata", _cmdTimedMetadata);

      _pluginManager.comply(this, "handleNielsenTimerTick", _onTick);

      _pluginManager.comply(this, "handleHeartbeatPluginError", _cmdHeartbeatPluginError);
   }


   private void _setupDataResolver() {
      // Setup a resolver.
      final Map fnMap = new HashMap();
      // Only the "meta" key resolves to a value; the callback ignores its payload.
      fnMap.put("meta", new ICallback() {
         @Override
         public Object call(Object payload) {
            // returning the context data
            return _contextData;
         }
      });

      this._dataResolver = new ICallback() {
         @Override
         public Object call(Object payload) {
            ArrayList args = (ArrayList)payload;
            // A null or empty key list gives null rather than an empty map.
            if (args == null || args.size() == 0) return null;

            Map result = new HashMap();
            Iterator itr = args.iterator();
            String key;

            while (itr.hasNext()){
               key = (String)itr.next();
               // Unknown keys map to null. For example, ["meta", "x"] gives {meta: _contextData,
               // x: null}. The resolver passes itself as the payload.
               result.put(key, fnMap.containsKey(key) ? ((ICallback) fnMap.get(key)).call(this) : null);
            }
            return result;
         }
      };
   }


   @Override
   public void bootstrap(PluginManager pluginManager) {
      // super.bootstrap runs first, so that _pluginManager is set before commands, behaviours and
      // the clock timer are registered.
      super.bootstrap(pluginManager);

      _registerCommands();
      _registerBehaviours();
      resetTimer();
   }


   public void configure(IPluginConfig config) {
      // Invalid config throws java.lang.Error rather than an Exception. The configKey check runs
      // only after _config and the logger state have already been applied.
      if (null == config) throw new Error("Reference to the configuration data cannot be NULL.");
      if (!(config instanceof AdobeNielsenPluginConfig)) throw new Error("Expected config data to be instance of AdobeNielsenPluginConfig");

      this._config = (AdobeNielsenPluginConfig)config;
      if (this._config.debugLogging) this._logger.enable();
      else
         this._logger.disable();

      this._interval = 1d;

      if (null == this._config.configKey || "".equals(this._config.configKey)) throw new Error("configKey setting cannot be null or empty.");
   }


   @Override
   public void disable() {
      // Pending commands are cancelled and the queue dropped before disableNielsenAPI clears
      // _isEnabled.
      if (_queuedNielsenCommands != null) {
         _queuedNielsenCommands.cancelAllCommands();
         _queuedNielsenCommands = null;
      }
      disableNielsenAPI(Boolean.TRUE);
      super.disable();
   }


   // Nielsen DTM Settings delegate
   public synchronized void onConfigLoaded() {
      _logger.debug(_logTag, "#onConfigLoaded() > {" +
         "Nielsen:" + _settings.isNielsenSupported +
         ", MTVR:" + _settings.isMTVRSupported +
         ", OCR:" + _settings.isOCRSupported + "}");

      // _configLoaded is set whatever the flags say. The queue is resumed here only when
      // isNielsenSupported is true; otherwise queued commands are not flushed by this method.
      _configLoaded = Boolean.TRUE;

      // if nielsen is enabled, flush the first commands
      if (_settings.isNielsenSupported) flushQueuedCommands();
   }


   public void onConfigError(String error) {
      _logger.error(_logTag, "#onConfigError() > " + error);
      // A settings failure disables the whole plugin.
      disable();
   }


   // Nielsen Notifier delegate
   @Override
   public void onAppSdkEvent(long timeStamp, int classificationCode, String message) {
   }








   private void setupNielsen() {
      // Init
      if (_nielsenAppSDK == null) {
         this._isEnabled = true;

         // setup global Nielsen Notifier
         AdobeNielsenAPI.setNielsenAppNotifier(this);
         _nielsenAppSDK = AdobeNielsenAPI.getNielsenAppSDK();
         // An invalid SDK is logged and kept in the handle. Every later use checks isValid before
         // calling it.
         if (_nielsenAppSDK == null || !_nielsenAppSDK.isValid()) {
            _logger.error(_logTag, "Failed to create a valid Nielsen App SDK framework");
            return;
         }

         nuid = _nielsenAppSDK.getNielsenId();
         idfa = _nielsenAppSDK.getDeviceId();
         sdkVersion = AppSdk.getMeterVersion();

         String userOptOut = _nielsenAppSDK.userOptOutURLString();
         String debugInfo = String.format("Device information: Nuid(%s) IDFA(%s) Version(%s) UserOptOut(%s)",
            nuid, idfa, sdkVersion, userOptOut);

         _logger.debug(_logTag, "Created Nielsen App SDK framework: " + debugInfo);
      }

      // Reached with _isEnabled false only when the handle already existed and the plugin had been
      // disabled, in which case DISABLE_API true is queued again.
      if (!this._isEnabled && _nielsenAppSDK != null) callNielsenCommand(NielsenCommand.DISABLE_API, !this._isEnabled);
   }








   /**
    * Maps app info and delegate metadata to context data keys, matching case-insensitively, and
    * stores the result only when an SDK handle exists.
    */
   private void setUpContextData() {
      Map data = new HashMap();

      // Build AppInfo metadata dictionary.
      if (_nielsenAppSDK != null) {
         Map appInfo = AdobeNielsenAPI.getNielsenAppInfo();
         Map metadata = _delegate.getMetadataInfo();

         if (appInfo != null) {
            Iterator itr = appInfo.entrySet().iterator();
            while (itr.hasNext()) {
               Map.Entry pair = (Map.Entry) itr.next();
               String key = (String)pair.getKey();
               // Keys must be Strings; null values become empty strings.
               String value = pair.getValue() == null ? "" : pair.getValue().toString();

               if (key.equalsIgnoreCase("clientid")) data.put("a.nielsen.clientid", value);
               else if (key.equalsIgnoreCase("vcid") || key.equalsIgnoreCase("subbrand")) data.put("a.nielsen.vcid", value);
               else if (key.equalsIgnoreCase("appid")) data.put("a.nielsen.appid", value);
            }
         }

         // Metadata is read after app info, so its clientid and vcid values replace those from app
         // info. When both vcid and subbrand are present, the entry iterated last wins.
         if (metadata != null) {
            Iterator itr = metadata.entrySet().iterator();
            while (itr.hasNext()) {
               Map.Entry pair = (Map.Entry)itr.next();
               String key = (String)pair.getKey();
               String value = pair.getValue() == null ? "" : pair.getValue().toString();

               if (key.equalsIgnoreCase("program")) data.put("a.nielsen.program", value);
               else if (key.equalsIgnoreCase("title") || key.equalsIgnoreCase("sega")) data.put("a.nielsen.sega", value);
               else if (key.equalsIgnoreCase("segb")) data.put("a.nielsen.segb", value);
               else if (key.equalsIgnoreCase("segc")) data.put("a.nielsen.segc", value);
               else if (key.equalsIgnoreCase("clientid")) data.put("a.nielsen.clientid", value);
               else if (key.equalsIgnoreCase("vcid") || key.equalsIgnoreCase("subbrand")) data.put("a.nielsen.vcid", value);
               else if (key.equalsIgnoreCase("adloadtype")) data.put("a.nielsen.admodel", value);
            }
         }

         // To identify the Media Type to Video
         data.put("a.nielsen.ctype","VIDEO");

         // To identify the account method
         data.put("a.nielsen.accmethod","1");

         _contextData = data;
      }
   }







   /**
    * Detaches the previous settings object and clears _configLoaded before creating the new one,
    * then passes this plugin as delegate for the load result.
    */
   private void requestDTMConfig() {
      // Reset DTM Settings
      cancelDTMConfigRequest();

      // Create a new object and set delegate.
      this._settings = new AdobeNielsenDTMSettings();
      this._settings.delegate = this;

      // Load the config for the config key.
      this._settings.loadConfig(this._config.configKey, this._logger);
   }



   /**
    * Same as beginTracking(isAd, FALSE), so the current _playhead is also queued.
    */
   private void beginTracking(Boolean isAd) {
      this.beginTracking(isAd, Boolean.FALSE);
   }


   private void beginTracking(Boolean isAd, Boolean skipSetPlayhead) {
      _logger.debug(_logTag,  "Begin Nielsen Tracking withAd: " + isAd);
      if (!isAd) {
         // Once content END has been sent, content begin requests are ignored; ad begin requests
         // still go through.
         if (_nielsenContentCompleted) return;
      }

      // collect metadata
      if (_nielsenAppSDK != null && _nielsenAppSDK.isValid()) {
         // PLAY is queued at most once per started session, carrying the channel info as JSON.
         if (!_nielsenStarted) {
            callNielsenCommand(NielsenCommand.PLAY, AdobeNielsenAPI.buildJSONString(_delegate.getChannelInfo()));
            _nielsenStarted = Boolean.TRUE;
         }

         loadNielsenMetadata(isAd);
         if (!skipSetPlayhead) setNielsenPlayheadPosition(isAd);
      }
   }




   private void stopTracking() {
      _logger.debug(_logTag, "Stopping Nielsen Tracking");

      if (_nielsenAppSDK != null) callNielsenCommand(NielsenCommand.STOP, null);
   }




   private void endTracking(boolean isSessionComplete) {
      // _nielsenCompleted makes repeated calls no-ops until restartNielsenPlugin clears it.
      _logger.debug(_logTag, "End Nielsen Tracking, Nielsen completed: " + _nielsenCompleted);

      if (!_nielsenCompleted) {
         // call stop and stop requesting data
         stopTracking();
         // Recreates the clock timer, which then waits for the next resume.
         resetTimer();

         // END is skipped if contentCompleteNielsenTracking already sent it. isSessionComplete
         // adds a final content playhead first.
         if (_nielsenAppSDK != null && !_nielsenContentCompleted) {
            if (isSessionComplete) setNielsenPlayheadPosition(false);
            callNielsenCommand(NielsenCommand.END, null);
            _nielsenContentCompleted = Boolean.TRUE;
         }

         _nielsenStarted = Boolean.FALSE;
         _nielsenCompleted = Boolean.TRUE;
      }
   }



   private void pauseIfNeeded(Double playhead, Boolean isInAd, String streamType) {
      // Acts only on a transition out of active playback, so a seek during a pause queues STOP
      // once.
      if (!_nielsenPaused && !_playbackPaused && !_playbackSeeking && !_playbackBuffering && _playbackStarted) {
         this.resetTimer();

         setPlayhead(playhead, isInAd, streamType, null);
         setNielsenPlayheadPosition(isInAd);
         stopTracking();
         _nielsenPaused = Boolean.TRUE;
      }

      // Opens an ad pause only if no pause, seek or buffer is already open, because the flags are
      // set after this call. For example, buffer_start at 10,000 ms records 10,000, and a
      // seek_start during buffering leaves it unchanged.
      if (isInAd && !_playbackBuffering && !_playbackPaused && !_playbackSeeking) {
         _adPausedStartTS = Calendar.getInstance().getTimeInMillis();
      }
   }


   private void resetTimer() {
      _logger.debug(_logTag, "resetTimer().");

      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("name", "adobe-nielsen");
      params.put("interval", this._interval);

      // Sends "create" with the name and interval to service.clock, replacing the timer's state.
      this._pluginManager.command("service.clock", "create", params);
   }


   /**
    * Takes isInAd first, unlike pauseIfNeeded and setPlayhead.
    */
   private void resumeIfNeeded(Boolean isInAd, Double playhead, String streamType) {
      // Closes an open ad pause once nothing else holds playback. For example, a pause at 10,000
      // ms and a play at 13,500 ms add 3,500 to _adPausedTime.
      if (isInAd && _adPausedStartTS > 0 && !_playbackBuffering && !_playbackPaused && !_playbackSeeking) {
         _adPausedTime += Calendar.getInstance().getTimeInMillis() - _adPausedStartTS;
         _adPausedStartTS = 0;
      }

      // Resumes the clock and runs a tick at once, so the current playhead is queued without
      // waiting for the next interval.
      if (_nielsenPaused && !_playbackPaused && !_playbackSeeking && !_playbackBuffering && _playbackStarted) {
         resumeTimer();
         _nielsenPaused = Boolean.FALSE;

         HashMap _paylod = new HashMap();
         _paylod.put("isInAd", isInAd);
         _paylod.put("videoHead", playhead);
         _paylod.put("streamType", streamType);
         _onTick.call((_paylod));
      }
   }




   private void resumeTimer() {
      _logger.debug(_logTag, "resumeTimer().");

      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("name", "adobe-nielsen");
      params.put("reset", true);

      // The "resume" command carries reset true, unlike the "create" command in resetTimer.
      this._pluginManager.command("service.clock", "resume", params);
   }


   private void loadNielsenMetadata(Boolean isAd) {
      Map metadata;
      // The delegate supplies separate ad and content metadata; either may be null.
      if (isAd) {
         metadata = _delegate.getAdMetadataInfo();
      }
      else {
         metadata = _delegate.getMetadataInfo();
      }

      // creating a metadataDict and merge with the provided
      HashMap metadataDict = new HashMap();
      // A default type is added only when the delegate returned a map that lacks type. With null
      // metadata, the dictionary holds only the analytics identifiers.
      if (metadata != null) {
         String type = (String)metadata.get("type");
         if (type == null || type.length() == 0)
            metadataDict.put("type", isAd ? "ad" : "content");
      }

      if (_aaData != null && _aaData.get("rsid") != null) metadataDict.put("reportSuite", _aaData.get("rsid"));
      if (_aaData != null && _aaData.get("mid") != null) metadataDict.put("adobeId", _aaData.get("mid"));
      if (_aaData != null && _aaData.get("vsid") != null) metadataDict.put("adobeVsid", _aaData.get("vsid"));

      // The delegate's own map is changed in place: assetid and length are filled from _aaData
      // when missing.
      if (metadata != null && metadata.size() > 0) {
         if (isAd) {
            // Update assetID
            if (!metadata.containsKey("assetid")) {
               if (_aaData != null && _aaData.get("adId") != null)
                  metadata.put("assetid", _aaData.get("adId"));
            }

            // Update length
            if (!metadata.containsKey("length")) {
               if (_aaData != null && _aaData.get("adLength") != null)
                  metadata.put("length", _aaData.get("adLength"));
            }

            // end Nielsen when close to the end of content and playing ad
            if (_playbackCloseToContentEnd) contentCompleteNielsenTracking();
         }
         else {
            // Update assetID
            if (!metadata.containsKey("assetid")) {
               if (_aaData != null && _aaData.get("videoId") != null)
                  metadata.put("assetid", _aaData.get("videoId"));
            }
            // Update length
            if (!metadata.containsKey("length")) {
               if (_aaData != null && _aaData.get("videoLength") != null)
                  metadata.put("length", _aaData.get("videoLength"));
            }
         }

         // Delegate values are merged last, so its reportSuite, adobeId or adobeVsid keys would
         // override those from _aaData.
         metadataDict.putAll(metadata);
      }

      // load metadata
      callNielsenCommand(NielsenCommand.LOAD_METADATA, AdobeNielsenAPI.buildJSONString(metadataDict));
   }





   private void contentCompleteNielsenTracking() {
      _logger.debug(_logTag, "#contentCompleteNielsenTracking");

      // The shared END guard with endTracking, so END is queued once per video.
      if (!_nielsenContentCompleted && _nielsenAppSDK != null) {
         callNielsenCommand(NielsenCommand.END, null);
         _nielsenContentCompleted = Boolean.TRUE;
      }
   }





   private void setNielsenPlayheadPosition(boolean isInAd) {
      if (_nielsenAppSDK != null) {
         // Content playheads stop once content END is sent; ad playheads are still sent. Nothing
         // is queued before playback has started.
         _logger.debug(_logTag, "#setNielsenPlayheadPosition: " + _playhead);
         // once content has completed, only ad playheads are sent
         if (_playbackStarted && (isInAd || (!isInAd && _nielsenContentCompleted == false)))
            callNielsenCommand(NielsenCommand.SET_PLAYHEAD, (Object)_playhead);
      }
   }



   /**
    * Sets the Nielsen playhead position in seconds.
    * Ads use the elapsed ad time without paused time, linear and live streams use the current time,
    * other streams use the video playhead.
    */
   private void setPlayhead(Double playhead, Boolean isInAd, String streamType, Long timeStamp) {
      long now;
      // Every call in this class passes null, so now is the current time in milliseconds.
      if (timeStamp != null) now = timeStamp.longValue();
      else
         now = Calendar.getInstance().getTimeInMillis();

      // Elapsed ad seconds excluding pauses. For example, start 100,000, now 130,000 and paused
      // 5,000 give 25.
      if (isInAd) now = (now - _adStartTS - _adPausedTime) / 1000;
      else if ("linear".equalsIgnoreCase(streamType) || "live".equalsIgnoreCase(streamType))
         now = now / 1000;
      else {
         // Truncated, not rounded: 598.7 becomes 598.
         _playhead = (long) playhead.doubleValue();
         double length = _aaData != null && _aaData.get("videoLength") != null ?
            Double.parseDouble(((String)_aaData.get("videoLength"))) : 0;
         // Recomputed only when length exceeds 3 seconds. For example, length 600 with playhead
         // 598 gives |598 − 600| = 2, so the flag is true; 590 sets it back to false.
         if (length > 3.0) {
            _playbackCloseToContentEnd = Math.abs(_playhead - length) <= 3;
         }

         // Returns early, so the content playhead is not overwritten by now.
         return;
      }
      _playhead = now;
   }








   /**
    * Resets per-video content state and the error. It leaves _playbackPlayingAdBreak, the queue,
    * the settings and _configLoaded as they are.
    */
   private void restartNielsenPlugin() {
      // Reset content tracking state
      _playhead = 0;

      _aaData = null;
      _contextData = null;
      _errorInfo = null;

      _nielsenPaused = Boolean.TRUE;
      _playbackStarted = Boolean.FALSE;
      _nielsenStarted = Boolean.FALSE;
      _nielsenCompleted = Boolean.FALSE;
      _nielsenContentCompleted = Boolean.FALSE;

      _playbackPaused = Boolean.FALSE;
      _playbackSeeking = Boolean.FALSE;
      _playbackBuffering = Boolean.FALSE;
      _playbackCloseToContentEnd = Boolean.FALSE;

      _adStartTS = 0;
      _adPausedStartTS = 0;
      _adPausedTime = 0;
   }



   /**
    * No SDK call happens here; every command goes onto the queue and runs in queue order.
    */
   private void callNielsenCommand(NielsenCommand command, Object data) {
      _logger.debug(_logTag, "callNielsenCommand() > [" + command + ", " + data + "]");

      ICallback callback = null;
      switch (command) {
         case PLAY:
            callback = (ICallback)_cmdNielsenPlay;
            break;
         case STOP:
            callback = (ICallback)_cmdNielsenStop;
            break;
         case END:
            callback = (ICallback)_cmdNielsenEnd;
            break;
         case DISABLE_API:
            callback = (ICallback)_cmdNielsenDisableApi;
            break;
         case SET_PLAYHEAD:
            callback = (ICallback)_cmdNielsenSetPlayhead;
            break;
         case SEND_ID3:
            callback = (ICallback)_cmdNielsenSendID3;
            break;
         case LOAD_METADATA:
            callback = (ICallback)_cmdNielsenLoadMetadata;
            break;
         case LOAD_OCR_METADATA:
            callback = (ICallback)_cmdNielsenLoadOCRMetadata;
            break;
      }

      // A callback is always found, because every enum constant has a case.
      if (callback != null) addNielsenCommand((ICallback)callback, data);
   }



   private void addNielsenCommand(ICallback callback, Object data) {
      // Commands issued while no queue exists, such as before video_load or after disable, are
      // dropped.
      if (_queuedNielsenCommands != null) {
         Command cmd = new Command(callback, data);
         _queuedNielsenCommands.addCommand(cmd);
      }
   }



   private void flushQueuedCommands() {
      // Lets queued commands run once the settings load with isNielsenSupported.
      if (_queuedNielsenCommands != null) _queuedNielsenCommands.resume();
   }



   private void cancelDTMConfigRequest() {
      if (_settings != null) {
         // Detaching the delegate keeps a late result from the old request from calling
         // onConfigLoaded on this plugin.
         _settings.delegate = null;
         _settings = null;
      }
      _configLoaded = Boolean.FALSE;
   }





   private void disableNielsenAPI(Boolean disabled) {
      this._isEnabled = !disabled;
      // Queued like any other command, so it only takes effect if a queue exists and is resumed.
      if (_nielsenAppSDK != null) callNielsenCommand(NielsenCommand.DISABLE_API, (Object)disabled);
   }



   /**
    * Returns FALSE when the payload or key is missing. A non-Boolean value throws
    * ClassCastException.
    */
   private Boolean getIsInAd(Object payload) {
      Boolean isInAd = Boolean.FALSE;
      if (payload != null) {
         HashMap payloadObj = (HashMap)payload;
         if (payloadObj.get("isInAd") != null) isInAd = (Boolean)payloadObj.get("isInAd");
      }
      return isInAd;
   }


   /**
    * Same default and casting rules as getIsInAd, but reads the isInAdBreak key.
    */
   private Boolean getIsInAdBreak(Object payload) {
      Boolean isInAdBreak = Boolean.FALSE;
      if (payload != null) {
         HashMap payloadObj = (HashMap)payload;
         if (payloadObj.get("isInAdBreak") != null) isInAdBreak = (Boolean)payloadObj.get("isInAdBreak");
      }
      return isInAdBreak;
   }



   private double getVideoHead(Object payload) {
      if (payload != null) {
         HashMap payloadObj = (HashMap)payload;
         // The value must be a Double; it is unboxed to double, and a missing value gives 0.
         if (payloadObj.get("videoHead") != null) return (Double)payloadObj.get("videoHead");
      }
      return 0d;
   }



   private String getStreamType(Object payload) {
      if (payload != null) {
         HashMap payloadObj = (HashMap)payload;
         // A missing stream type gives "", which setPlayhead treats as neither linear nor live.
         if (payloadObj.get("streamType") != null) return (String)payloadObj.get("streamType");
      }
      return "";
   }


   @Override
   protected boolean _canProcess() {
      // Blocks all player and clock handlers while in error state. The heartbeat error handler and
      // the SDK callbacks do not call this method.
      if (_errorInfo != null) {
         _logger.error(_logTag, "_canProcess() > Plugin in ERROR state.");
         return false;
      }

      return super._canProcess();
   }
}
