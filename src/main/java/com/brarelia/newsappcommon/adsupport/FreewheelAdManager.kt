/*
 * Plays preroll video ads for one video through an ad SDK context, then hands control back to the
 * main player. The constructor creates the ad context, registers its event listeners and starts
 * building the ad request configuration in a coroutine. begin() awaits that configuration and
 * submits the request. A successful response queues the preroll slots, and each slot-ended event
 * plays the next one until the queue is empty. end() then clears the current slot and calls
 * Listener.timeToPlay(). A one-second watchdog on the container shares isPlaying, currSlot and
 * bufferDelay with the event handlers, and ends playback when the playhead stalls. Lifecycle and
 * main-video state calls are forwarded to the context.
 */
package com.brarelia.newsappcommon.adsupport

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.moat.analytics.mobile.nbx.FWTrackerManager
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.ComscoreComponent
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.media.NBCVideoPlayer
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.utils.DeviceInfoUtils
import com.brarelia.newsappcommon.video.requestAudioFocus
import de.greenrobot.event.EventBus
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.freewheel.ad.AdContext
import tv.freewheel.ad.interfaces.IAdContext
import tv.freewheel.ad.interfaces.IConstants
import tv.freewheel.ad.interfaces.ISlot
import tv.freewheel.ad.request.config.AdRequestConfiguration
import tv.freewheel.ad.request.config.KeyValueConfiguration
import tv.freewheel.ad.request.config.SiteSectionConfiguration
import tv.freewheel.ad.request.config.VideoAssetConfiguration
import tv.freewheel.extension.ExtensionManager

/**
 * The container's context must be an Activity, because the init block casts it to one.
 * playerHeight and playerWidth are only sent as request key-values.
 */
class FreewheelAdManager(
    private val siteSectionCustomID: String?,
    val targetingMap: Map<String, String>,
    private val configData: ConfigData,
    private val container: FrameLayout,
    private val listener: Listener,
    private val videoPlayer: NBCVideoPlayer,
    private val videoInfo: NBCVideoInfo?,
    private val lifecycleOwner: LifecycleOwner,
    private val playerHeight: Int,
    private val playerWidth: Int
) {

    /**
     * Set true by the slot-started and ad-resume events and false by pause, end() and dispose();
     * the watchdog and the audio focus listener both read it.
     */
    var isPlaying = false
        private set
    var hasStarted = false
        private set
    /**
     * Becomes true in end() or dispose(); after that the watchdog stops rescheduling itself and
     * setVideoState() starts forwarding main-video states.
     */
    var hasRolled = false
        private set

    /**
     * Counts consecutive one-second watchdog ticks with an unchanged playhead; while it is above
     * zero, pause() and resume() do nothing.
     */
    private var bufferDelay = 0
    /**
     * Passed as the timeout argument of submitRequestWithConfiguration() in begin().
     */
    val AD_LOADING_TIMEOUT = 5.0
    private val BUFFER_TIMEOUT = 10.0
    private val COMSCORE_PLATFORM = "android"
    private val COMSCORE_IMPL_TYPE = "a"

    /**
     * Only a permanent focus loss pauses a playing slot; transient losses are ignored. dispose()
     * sets this to null after abandoning focus.
     */
    private var afChangeListener: AudioManager.OnAudioFocusChangeListener? =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isPlaying) {
                    pause()
                }
            }
        }

    /**
     * True from a successful request until end(); the slot-started handler reports onStart and
     * tracking only while it is set.
     */
    private var hasLoadedPreroll = false
    private var started = false
    /**
     * Playhead seen on the previous watchdog tick, compared against the current one to detect a
     * stall.
     */
    private var lastSlotPosition = 0.0
    /**
     * Preroll slots not yet played; playNextPreroll() takes them from the front.
     */
    private var pendingPrerollSlots: MutableList<ISlot> = mutableListOf()

    private val context: Context = D.I().context
    private val fwConstants: IConstants
    private val fwContext: IAdContext
    private val eventBus: EventBus = D.I().eventBus
    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    /**
     * Built once in init and awaited by begin(), so the request cannot be sent before the
     * configuration (including consent values) is ready.
     */
    private val adRequestConfig: Deferred<AdRequestConfiguration>
    private val oneTrustManager = D.I().oneTrustManager

    /**
     * Slot now playing: set by playNextPreroll() and cleared by end(); the duration and progress
     * getters, tracking and visitAd() read it.
     */
    private var currSlot: ISlot? = null

    lateinit var adBufferRunnable: Runnable

    val hasActiveSlot: Boolean
        get() = currSlot != null

    init {
        // The shared ad manager gets its network ID set in getAdManager() before the context is
        // created from it.
        fwContext = getAdManager().newContext()
        ExtensionManager.registerExtension("FWTrackerManager", FWTrackerManager::class.java)
        fwContext.loadExtension("FWTrackerManager")
        fwConstants = fwContext.constants

        // Stops the slot when its playhead has not moved for BUFFER_TIMEOUT seconds
        adBufferRunnable = Runnable {
            // When nothing is playing or playback has ended, the tick returns without reposting,
            // so the loop stops until a start or resume event posts it again.
            if (isPlaying && !hasRolled) {
                if (currSlot?.playheadTime ?: 0 == lastSlotPosition) {
                    // Example: if the playhead stays still for 11 consecutive ticks, bufferDelay
                    // reaches 11, which is above 10.0, so the slot is stopped and end() runs.
                    bufferDelay++
                    if (bufferDelay > BUFFER_TIMEOUT) {
                        lastSlotPosition = 0.0
                        currSlot?.stop()
                        end()
                    }
                } else {
                    bufferDelay = 0
                }
                // The tick reposts itself first and records the playhead afterwards, so the next
                // tick compares against this second's position.
                container.postDelayed(adBufferRunnable, 1000)
                lastSlotPosition = currSlot?.playheadTime ?: 0.0
            }
        }

        NBCLog.d("Freewheel", "Targeting section : $siteSectionCustomID")
        fwContext.setActivity(container.context as Activity)
        fwContext.registerVideoDisplayBase(container)
        // Turns the SDK's own click detection off at override level; visitAd() can send a click
        // event to the current ad instead.
        fwContext.setParameter(
            fwConstants.PARAMETER_CLICK_DETECTION(), "false", IConstants.ParameterLevel.OVERRIDE
        )

        // async starts right away in the owner's lifecycleScope, so the configuration is built in
        // parallel with setup and is cancelled with that lifecycle.
        adRequestConfig = lifecycleOwner.lifecycleScope.async {
            val requestConfiguration =
                AdRequestConfiguration(configData.serverUrl, configData.androidPlayerProfile)

            val ssConfig =
                SiteSectionConfiguration(siteSectionCustomID, IConstants.IdType.CUSTOM)
            // A null network ID becomes 0. Fallback IDs are sent as strings and only when they are
            // present.
            ssConfig.networkId = configData.siteSectionNetworkID ?: 0
            configData.siteSectionFallbackID?.let { ssConfig.fallbackId = it.toString() }
            requestConfiguration.setSiteSectionConfiguration(ssConfig)

            // Without videoInfo, the asset ID is an empty string and the duration is
            // parseDuration(null) = 0.0.
            val videoAssetConfiguration = VideoAssetConfiguration(
                videoInfo?.fileName ?: "",
                IConstants.IdType.CUSTOM,
                parseDuration(videoInfo?.videoDuration),
                IConstants.VideoAssetDurationType.EXACT,
                IConstants.VideoAssetAutoPlayType.ATTENDED
            )
            videoAssetConfiguration.networkId = configData.videoAssetNetworkID ?: 0
            configData.assetFallbackID?.let { videoAssetConfiguration.fallbackId = it.toString() }
            requestConfiguration.setVideoAssetConfiguration(videoAssetConfiguration)

            // Caller targeting pairs go in first, followed by the fixed device, app, user and
            // player-size keys.
            targetingMap.forEach { requestConfiguration.addKeyValueConfiguration(KeyValueConfiguration(it.key, it.value)) }
            val adId = configData.deviceAdvertisingId
            requestConfiguration.addKeyValueConfiguration(
                KeyValueConfiguration(
                    FREEWHEEL_ADVERTISING_KEY, adId
                )
            )
            requestConfiguration.addKeyValueConfiguration(
                KeyValueConfiguration(
                    "_fw_h_user_agent", DeviceInfoUtils.getUserAgent()
                )
            )
            requestConfiguration.addKeyValueConfiguration(
                KeyValueConfiguration(
                    "_fw_app_bundle", context.packageName
                )
            )

            requestConfiguration.addKeyValueConfiguration(
                KeyValueConfiguration(
                    "_fw_vcid2", D.I().userIdUtils.userId
                )
            )
            requestConfiguration.addKeyValueConfiguration(
                KeyValueConfiguration(
                    "_fw_player_height", playerHeight.toString()
                )
            )
            requestConfiguration.addKeyValueConfiguration(
                KeyValueConfiguration(
                    "_fw_player_width", playerWidth.toString()
                )
            )

            // If the limit-ad-tracking flag is unknown (null), none of these keys are sent. When
            // it is known, _fw_is_lat is "1" or "0", and the comscore keys are added only when
            // tracking is not limited.
            D.I().adIdHelper.limitAdTracking?.let {
                val isLAT = it
                requestConfiguration.addKeyValueConfiguration(
                    KeyValueConfiguration(
                        "_fw_is_lat", isLAT.toNumericalString()
                    )
                )
                if (!isLAT) {
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            "comscore_device", DeviceInfoUtils.getDeviceName()
                        )
                    )
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            COMSCORE_DEVICE_KEY, configData.deviceAdvertisingId
                        )
                    )
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            COMSCORE_PLATFORM_KEY, COMSCORE_PLATFORM
                        )
                    )
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            COMSCORE_IMPL_TYPE_KEY, COMSCORE_IMPL_TYPE
                        )
                    )
                }
            }
            // Suspends until the consent manager is ready. The US privacy string is added only
            // when it is valid, and the GPP values only when they are non-null.
            oneTrustManager?.await()?.let { manager ->
                if (manager.ccpaString.isValid) {
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            US_PRIVACY, manager.ccpaString.value
                        )
                    )
                }
                manager.gpp?.let {
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            GPP, it
                        )
                    )
                }
                manager.gppSid?.let {
                    var gppsid = it
                    // Underscores become commas, e.g. "2_6" is sent as "2,6".
                    gppsid = gppsid.replace("_", ",")
                    requestConfiguration.addKeyValueConfiguration(
                        KeyValueConfiguration(
                            GPPSID, gppsid
                        )
                    )
                }
            }

            requestConfiguration
        }

        fwContext.addEventListener(
            fwConstants.EVENT_REQUEST_COMPLETE()
        ) { event ->
            val message = event.data.entries.map { "${it.key}: ${it.value} -- " }
            NBCLog.d("Freewheel", "EVENT REQUEST COMPLETE MESSAGE: $message")
            for (key in event.data.keys) {
                val value = event.data[key].toString()
                NBCLog.d("Freewheel", "$key: $value")
            }
            val eventType = event.type
            val success = event.data[fwConstants.INFO_KEY_SUCCESS()].toString()
            // toBoolean() is true only for "true" in any case; a missing key stringifies to "null"
            // and takes the failure path, which ends ad playback and resumes the main video.
            if (fwConstants.EVENT_REQUEST_COMPLETE() == eventType && success.toBoolean()) {
                handleAdManagerRequestComplete(fwContext, fwConstants)
                eventTracker.trackRequestSuccessEvent("ad", null, null)
            } else {
                end()
                eventTracker.trackRequestErrorEvent(
                    "ad",
                    event.data[fwConstants.INFO_KEY_MESSAGE()].toString(),
                    null
                )
            }
        } //addEventListener

        fwContext.addEventListener(
            fwConstants.EVENT_REQUEST_INITIATED()
        ) { event ->
            val message = event.data.entries.map { "${it.key}: ${it.value} -- " }
            NBCLog.d("Freewheel", "EVENT REQUEST INITIATED MESSAGE: $message")
            eventTracker.trackRequestEvent(
                "ad",
                configData.serverUrl + "..." + configData.androidPlayerProfile + "..." + siteSectionCustomID + "..." + targetingMap
            )
        } //addEventListener

        fwContext.addEventListener(
            fwConstants.EVENT_SLOT_ENDED()
        ) { event ->
            started = false
            //clear the AudioFocus
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            am.abandonAudioFocus(afChangeListener)
            NBCLog.d("Freewheel", "EVENT SLOT ENDED")
            for (key in event.data.keys) {
                val value = event.data[key].toString()
                NBCLog.d("Freewheel", "$key: $value")
            }
            NBCLog.d("Freewheel", "currslot duration: ${currSlot?.totalDuration}")
            // A missing or zero-length current slot ends playback. Otherwise a finished preroll
            // leads to the next one, and playNextPreroll() calls end() once the queue is empty.
            // onEnd fires after every slot-ended event, including those between prerolls.
            if (currSlot == null || currSlot!!.totalDuration <= 0) {
                end()
            } else {
                val slotCustomId = event.data[fwConstants.INFO_KEY_SLOT_CUSTOM_ID()] as String
                if (fwContext.getSlotByCustomId(slotCustomId).slotTimePositionClass == IConstants.TimePositionClass.PREROLL) {
                    playNextPreroll()
                }
            }
            listener.onEnd()
        } //addEventListener

        fwContext.addEventListener(
            fwConstants.EVENT_SLOT_STARTED()
        ) { event ->

            started = true
            //request the AudioFocus
            requestAudioFocus(context, afChangeListener)
            NBCLog.d("Freewheel", "EVENT SLOT STARTED")
            for (key in event.data.keys) {
                val value = event.data[key].toString()
                NBCLog.d("Freewheel", "$key: $value")
            }
            NBCLog.d("Freewheel", "SLOT INFO: ${currSlot?.totalDuration}")
            isPlaying = true
            container.post(adBufferRunnable)
            // Durations are truncated before scaling: a 15.7-second slot reports 15 → 15000 ms.
            if (hasLoadedPreroll && currSlot != null && currSlot!!.totalDuration > 0) {
                listener.onStart(currSlot!!.totalDuration.toInt() * 1000L)
                // The ad type comes from the first creative's ccr_measurement parameter; a missing
                // value stringifies to "null".
                val senseAdType =
                    (fwContext as AdContext).adResponse.ads.firstOrNull()?.creatives?.firstOrNull()?.parameters?.get(
                        "ccr_measurement"
                    ).toString()
                val senseAdLength = (currSlot!!.totalDuration.toInt() * 1000).toString()
                videoInfo?.run {
                    eventTracker.trackStreamSenseAd(
                        comscore,
                        senseAdLength,
                        senseAdType
                    )
                }
                trackOnClipStart()
            }
        } //addEventListener

        fwContext.addEventListener(fwConstants.EVENT_AD_STARTED()) {

            NBCLog.d("Freewheel", "EVENT AD STARTED")
        } //addEventListener

        fwContext.addEventListener(
            fwConstants.EVENT_AD_RESUME()
        ) {
            // Change the audio focus
            //request the AudioFocus
            requestAudioFocus(context, afChangeListener)
            isPlaying = true
            // Restarts the stall watchdog that the pause handler removed.
            container.post(adBufferRunnable)
            NBCLog.d("Freewheel", "EVENT AD RESUME")
            listener.onResume()
            eventTracker.trackStreamSenseEvent(
                ComscoreComponent.VideoStreamEventType.PLAY,
                currSlot?.playheadTime?.toLong() ?: 0
            )
            eventTracker.trackActionClipAdPlay(videoInfo, getCurrentVideoScreen())
        } //addEventListener

        fwContext.addEventListener(
            fwConstants.EVENT_AD_PAUSE()
        ) {

            NBCLog.d("Freewheel", "EVENT AD PAUSED")
            isPlaying = false
            // Stops the watchdog while paused, so a paused ad is never treated as stalled.
            container.removeCallbacks(adBufferRunnable)

            currSlot.let { slot ->
                if (started) {
                    eventTracker.trackStreamSenseEvent(
                        ComscoreComponent.VideoStreamEventType.PAUSE,
                        slot?.playheadTime?.toLong() ?: 0
                    )
                    eventTracker.trackActionClipAdPause(videoInfo, getCurrentVideoScreen())
                }
            }
            listener.onPause()
        }
    }


    /**
     * The shared ad manager must already exist, because of the non-null assertion; a null network
     * ID is set as 0.
     */
    private fun getAdManager() = D.I().adManager!!.apply {
        setNetwork(configData.networkID ?: 0)
    }

    private fun getCurrentVideoScreen(): VideoScreen = videoPlayer.currentVideoScreen


    private fun handleAdManagerRequestComplete(
        context: IAdContext,
        constants: IConstants
    ) {
        // Replaces any earlier queue with this response's preroll slots. hasLoadedPreroll is set
        // before the first play() so that the slot-started handler reports onStart.
        pendingPrerollSlots = context.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL)
        listener.onPrepared()
        hasLoadedPreroll = true
        playNextPreroll()
    }

    private fun parseDuration(duration: String?): Double {
        val arr = duration?.split(":".toRegex())

        return if (arr?.size == 3) {
            arr[2].toDouble() + arr[1].toDouble() * 60 + arr[0].toDouble() * 60 * 60.0
        } else {
            0.0 // Invalid format
        }
    }

    private fun playNextPreroll() {
        // An empty queue, or an exception from play() (which is reported as non-fatal), falls
        // through to end(), so the main video always resumes.
        val slot = if (pendingPrerollSlots.isEmpty()) null else pendingPrerollSlots.removeAt(0)
        if (slot != null) {
            currSlot = slot
            try {
                slot.play()
                return
            } catch (ex: Exception) {
                D.I().crashManager.reportNonfatal(ex, "playNextPreroll")
            }
        }
        end()
    }

    fun getDurationMillis(): Long {
        // Whole seconds scaled to milliseconds, e.g. 15.7 → 15000; 0 when there is no slot.
        return (currSlot?.totalDuration?.toLong() ?: 0L) * 1000
    }

    fun getProgressMillis(): Long {
        return (currSlot?.playheadTime?.toLong() ?: 0L) * 1000
    }

    /**
     * Activity states are always forwarded, unlike video states, and a debug message is posted on
     * the event bus.
     */
    private fun setActivityState(
        state: IConstants.ActivityState,
        debugMsg: String
    ) {
        eventBus.post(DebugHelper.MessageEvent("Freewheel $debugMsg"))
        fwContext.setActivityState(state)
    }

    private fun setVideoState(
        state: IConstants.VideoState,
        debugMsg: String
    ) {
        // Main-video states are dropped until end() or dispose() has set hasRolled, i.e. while
        // prerolls are still pending or playing.
        if (hasRolled) {
            eventBus.post(DebugHelper.MessageEvent("Freewheel $debugMsg"))
            fwContext.setVideoState(state)
        }
    }

    fun onStart() {
        setActivityState(
            IConstants.ActivityState.STARTED,
            "ACTIVITY_STATE_START"
        )
    }

    fun onResume() {
        setActivityState(
            IConstants.ActivityState.RESUMED,
            "ACTIVITY_STATE_RESUME"
        )
    }

    fun onStop() {
        // Except when isAmazonDevice() is true, the context is first told PAUSED and the slot is
        // paused, before STOPPED is sent.
        if(!DeviceInfoUtils.isAmazonDevice()) {
            setActivityState(
                IConstants.ActivityState.PAUSED,
                "ACTIVITY_STATE_PAUSE"
            )
            pause()
        }
        setActivityState(
            IConstants.ActivityState.STOPPED,
            "ACTIVITY_STATE_STOP"
        )
    }

    fun onDestroy() {
        setActivityState(
            IConstants.ActivityState.DESTROYED,
            "ACTIVITY_STATE_DESTROY"
        )
    }

    fun mainVideoIsPlaying() {
        setVideoState(
            IConstants.VideoState.PLAYING,
            "VIDEO_STATE_PLAYING"
        )
    }

    fun mainVideoIsPaused() {
        setVideoState(
            IConstants.VideoState.PAUSED,
            "VIDEO_STATE_PAUSED"
        )
    }

    fun mainVideoIsStopped() {
        setVideoState(
            IConstants.VideoState.STOPPED,
            "VIDEO_STATE_STOPPED"
        )
    }

    fun mainVideoIsComplete() {
        setVideoState(
            IConstants.VideoState.COMPLETED,
            "VIDEO_STATE_COMPLETED"
        )
    }

    fun begin() {
        // Only the first call submits a request; any later call, including one after dispose(),
        // just tells the listener to play the main video.
        if (hasStarted) {
            listener.timeToPlay()
        } else {
            hasStarted = true
            lifecycleOwner.lifecycleScope.launch {
                adRequestConfig.await().let {
                    fwContext.submitRequestWithConfiguration(it, AD_LOADING_TIMEOUT)
                }
            }
        }
    }

    fun pause() {
        // Skipped once the watchdog has counted a stalled tick; resume() follows the same rule.
        if (bufferDelay < 1) {
            currSlot?.pause()
        }
    }

    fun resume() {
        if (bufferDelay < 1) {
            currSlot?.resume()
        }
    }

    fun end() {
        // Removing the watchdog and setting hasRolled together stop the stall loop. A second call
        // finds currSlot null, so it skips tracking but still calls timeToPlay again.
        container.removeCallbacks(adBufferRunnable)
        hasRolled = true
        hasLoadedPreroll = false
        isPlaying = false

        currSlot?.let {
            val videoScreen = getCurrentVideoScreen()
            // The creative ID is the first ad instance's ID, or an empty string when there is
            // none.
            val creativeId = it.adInstances?.getOrNull(0)?.adId?.toString() ?: ""
            val duration = it.totalDuration
            eventTracker.trackActionClipAdEnd(videoInfo, videoScreen, creativeId, duration, 1)
            eventTracker.trackStreamSenseEvent(
                ComscoreComponent.VideoStreamEventType.END,
                it.playheadTime.toLong()
            )
        }
        currSlot = null
        listener.timeToPlay()
    }

    fun trackOnClipStart() {
        val creativeId = currSlot?.adInstances?.getOrNull(0)?.adId?.toString() ?: ""
        eventTracker.trackActionClipAdStart(
            videoInfo,
            getCurrentVideoScreen(),
            creativeId,
            currSlot?.totalDuration ?: 0.0,
            1
        )
        eventTracker.trackActionClipAdPlay(videoInfo, getCurrentVideoScreen())
    }

    fun dispose() {
        // Setting both flags makes any later begin() skip the request, and setVideoState() pass
        // straight through to the disposed context.
        hasStarted = true
        hasRolled = true
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(afChangeListener)
        afChangeListener = null
        isPlaying = false
        fwContext.dispose()
    }

    fun visitAd() {
        // Does nothing when there is no current slot, no ad instance or no renderer controller.
        currSlot?.run {
            adInstances?.firstOrNull()?.run {
                rendererController?.processEvent(fwConstants.EVENT_AD_CLICK())
            }
        }
    }

    companion object {
        private const val COMSCORE_DEVICE_KEY = "comscore_did_x"
        private const val COMSCORE_PLATFORM_KEY = "comscore_platform"
        private const val COMSCORE_IMPL_TYPE_KEY = "comscore_impl_type"

        private const val US_PRIVACY = "_fw_us_privacy"
        private const val GPP = "gpp"
        private const val GPPSID = "gpp_sid"
        private const val FREEWHEEL_ADVERTISING_KEY = "_fw_did_google_advertising_id"

        /**
         * Encodes the limit-ad-tracking flag for _fw_is_lat: true → "1", false → "0".
         */
        private fun Boolean.toNumericalString() = if (this) "1" else "0"
    }

    /**
     * Nullable IDs are replaced with 0 or omitted when the request is built.
     */
    data class ConfigData(
        val serverUrl: String?,
        val networkID: Int?,
        val androidPlayerProfile: String?,
        val siteSectionCustomId: String?,
        val siteSectionNetworkID: Int?,
        val siteSectionFallbackID: Int?,
        val videoAssetNetworkID: Int?,
        val assetFallbackID: Int?,
        val deviceAdvertisingId: String?
    )

    /**
     * Typical order: onPrepared after a successful request, then onStart and onEnd for each
     * preroll, with onPause and onResume in between, and finally timeToPlay from end().
     */
    interface Listener {
        fun onPrepared()
        fun onStart(durationMillis: Long)
        fun onEnd()
        fun onPause()
        fun onResume()
        fun timeToPlay()
    }

}
