/*
 * Plays a live audio stream from a media-browser service, either locally through an ExoMedia
 * player or on a cast device when one is connected. Notification actions arrive as intents in
 * onStartCommand and are routed to the media session callback, which resolves the stream's
 * redirect, prepares the player and, once it is prepared, takes audio focus, marks the session
 * active and starts playback. Stopping goes through stopPlayback, which resets the session state
 * and swaps the notification's action to Play before halting whichever player is in use.
 * Audio-focus, headphone-unplug, player-error and cast callbacks all feed back into these same
 * callback methods. They share the session's active flag, resumeOnFocusGain and the last
 * notification builder, which the ExoPlayer state listener reuses.
 */
package com.brarelia.newsappui.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.devbrackets.android.exomedia.EMAudioPlayer
import com.devbrackets.android.exomedia.listener.ExoPlayerListener
import com.google.android.exoplayer.ExoPlayer
import com.google.android.gms.cast.MediaStatus
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.image.AIMSMode
import com.brarelia.newsappcommon.image.AIMSUrl
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.media.NBCAudioPlayer
import com.brarelia.newsappcommon.model.structures.NBCAudioInfo
import com.brarelia.newsappcommon.push.createNotificationChannel
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

open class LiveAudioService : MediaBrowserServiceCompat(), AudioManager.OnAudioFocusChangeListener, CastManager.Listener, NBCAudioPlayer {

    companion object {
        /**
         * Set once playback starts with audio focus and cleared in onDestroy; because it lives in
         * the companion object, every instance of the service shares it.
         */
        private var isRunning = false
    }

    /**
     * Assigned in initMediaPlayer during onCreate; the receiver, the session callback and the
     * error handler all read it, so none of them may run before onCreate.
     */
    lateinit var audioPlayer: EMAudioPlayer

    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Stays null until buildNotification first runs, so the ExoPlayer state listener posts no
     * "Buffering" text until a notification has been built.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Set only on a transient focus loss. It makes notifyPlaybackStopped keep audio focus, so the
     * later AUDIOFOCUS_GAIN callback can restart the stream.
     */
    private var resumeOnFocusGain = false
    /**
     * Holds the pending redirect lookup; onStop unsubscribes it so a late result cannot prepare
     * and start the player after the user pressed Stop.
     */
    private var redirectSubscription: Subscription? = null
    private val nbcApplication = D.I().application
    private val eventTracker = D.I().eventTracker
    private val connectivityHelper = D.I().connectivityHelper
    private val crashManager = D.I().crashManager

    val castManager = D.I().castManager

    private val eventBus = D.I().eventBus

    internal val TAG = "LiveAudio"

    /**
     * Position threshold for the error handler: an error at 12000 ms of playback restarts the
     * stream, while one at 4000 ms stops playback.
     */
    private val MINIMUM_ERROR_PLAYBACK_DURATION_MS = 10000

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, and stops
     * playback only while the local player is playing, so cast playback carries on.
     */
    private val noisyReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (audioPlayer.isPlaying) {
                mediaSessionCallback.onStop()
            }
        }
    }

    /**
     * Single entry point for transport controls. Media buttons, notification intents, focus
     * changes, the noisy receiver and the cast listener all call into it.
     */
    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            super.onPlay()
            // notifyPlaybackStarted returns early when focus is refused, leaving the session
            // inactive, so the check below then skips start(); while casting, only the session
            // state changes.
            notifyPlaybackStarted()
            if (!castManager.isConnected && mediaSession.isActive) {
                audioPlayer.start()
            }
        }

        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            super.onPlayFromUri(uri, extras)

            // Casting: onPlay first activates the session and takes focus, then any local playback
            // is halted so audio does not come from both devices, and the configured stream, not
            // the uri argument, is sent to the remote.
            if (castManager.isConnected) {
                onPlay()
                if (audioPlayer.isPlaying) {
                    audioPlayer.stopPlayback()
                }

                castManager.launchAudioOnRemote(audioData.audioInfo, audioData.fullScreenImage)
            } else {
                // The ongoing notification with a Stop action and foreground status is requested
                // before buffering begins, so Stop is available while the redirect is still
                // resolving.
                launchNotificationPlayer(generateAction(R.drawable.icon_livestream_notif_stop, "Stop",
                        "action_stop"), true, true)

                try {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING)

                    // The redirect result is observed on the main thread so the player is driven
                    // from that thread. When preparation finishes, onPlay runs again and starts
                    // playback if focus was granted.
                    redirectSubscription = NetworkUtils.rxGetRedirectedUrl(uri.toString())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ redirectedUrl ->
                                audioPlayer.setDataSource(this@LiveAudioService, Uri.parse(redirectedUrl))
                                audioPlayer.prepareAsync()
                                audioPlayer.setOnPreparedListener {
                                    NBCLog.v(TAG, "tunein asset onPrepared")
                                    onPlay()
                                }
                            }, { e ->
                                NBCLog.e(TAG, "Redirect lookup failed in onPlayFromUri: ${e.message}")
                                // A failed lookup resets the session to stopped and switches the
                                // notification back to a Play action.
                                notifyPlaybackStopped()
                            })
                } catch (e: IllegalStateException) {
                    NBCLog.e(TAG, "IllegalStateException in onPlayFromUri")
                }
            }
        }

        override fun onStop() {
            super.onStop()
            redirectSubscription?.unsubscribe()
            // `&&` binds tighter than `||`, so this stops when the cast device is connected and
            // playing, or when the local player is playing; if neither is playing, Stop changes
            // nothing.
            if (castManager.isConnected && castManager.isPlaying ||
                    audioPlayer.isPlaying) {
                stopPlayback()
            }
        }


    }

    override fun onCreate() {
        // The player and session are created here because onStartCommand, which runs after
        // onCreate, immediately routes intents to code that uses both.
        super.onCreate()
        NBCLog.v(TAG, "tunein service create")
        castManager.addListener(this)
        initMediaPlayer()
        initMediaSession()
        initNoisyReceiver()
    }

    /**
     * Builds the media-style notification around one action. Swiping it away or pressing its
     * cancel button sends action_close to this service, and tapping it opens the main activity
     * with launch_live_audio set. The builder is stored for later content-text updates.
     */
    internal fun buildNotification(action: NotificationCompat.Action,
                                   shouldOngoing: Boolean,
                                   bitmap: Bitmap? = null): Notification {
        val touchIntent = Intent(this.applicationContext, javaClass)

        val CANCEL_INTENT_ACTION = "action_close"
        touchIntent.action = CANCEL_INTENT_ACTION

        // PendingIntent.FLAG_IMMUTABLE exists only from API 23, so older versions pass no flag.
        val FLAG_IMMUTABLE_COMPAT = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
        // This shares request code 1 with the pending intents from generateAction, but intent
        // actions are part of PendingIntent identity, so action_close, action_stop and action_play
        // stay distinct.
        val touchPendingIntent = PendingIntent.getService(applicationContext, 1, touchIntent,
                FLAG_IMMUTABLE_COMPAT)

        val style = MediaStyle()

        val contentReturnIntent = ActivityStarter.getMainActivityIntent(this.applicationContext, null)
        contentReturnIntent.putExtra("launch_live_audio", true)

        // Notification channels exist from API 26; the channel is created once per service
        // instance and cached in notificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel == null) {
            notificationChannel = createNotificationChannel(this,
                    NotificationManager.IMPORTANCE_LOW,
                    "live_audio_channel",
                    "Live Audio Player")
        }

        notificationBuilder = NotificationCompat.Builder(this, "live_audio_channel")
                .setSmallIcon(R.drawable.icon_livestream_small)
                .setLargeIcon(bitmap)
                .setOngoing(shouldOngoing)
                .setContentTitle(audioData.audioInfo.title)
                .setContentIntent(PendingIntent.getActivity(this, 0, contentReturnIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE_COMPAT))
                .setStyle(style)
                .setDeleteIntent(touchPendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .addAction(action)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setGroup("live_audio_notifications")
                .setShowWhen(false)

        // The style object was already handed to the builder, and these settings still apply
        // because build() reads the same instance. Index 0 shows the single action in the compact
        // view.
        style.setShowActionsInCompactView(0)
                .setMediaSession(mediaSession.sessionToken)
                .setShowCancelButton(true)
                .setCancelButtonIntent(touchPendingIntent)

        return notificationBuilder!!.build()
    }

    /**
     * Wraps an intent to this service carrying actionName, so tapping the action reaches
     * handleIntent through onStartCommand.
     */
    internal fun generateAction(icon: Int, title: String, actionName: String): NotificationCompat.Action {
        val intent = Intent(applicationContext, javaClass)
        intent.action = actionName

        val FLAG_IMMUTABLE_COMPAT = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }

        val pendingIntent = PendingIntent.getService(applicationContext, 1, intent, FLAG_IMMUTABLE_COMPAT)
        return NotificationCompat.Action.Builder(icon, title, pendingIntent).build()
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent or an unknown action does nothing; this covers the plain start intent sent
        // by notifyPlaybackStarted.
        when (intent?.action) {
            "action_play" -> mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl ?: ""), null)
            "action_stop" -> mediaSessionCallback.onStop()
            "action_close" -> stopService()
        }
    }

    private fun initMediaPlayer() {
        audioPlayer = EMAudioPlayer(D.I().context)

        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        audioPlayer.setOnErrorListener { _, what, extra ->
            NBCLog.e(TAG, "Audio player onError $what $extra")
            // A toast is shown only when no network is active; the restart-or-stop decision below
            // applies either way.
            val activeNetworkInfo = connectivityHelper.getActiveNetworkInfo(this)
            if (activeNetworkInfo == null) {
                Toast.makeText(this, R.string.network_failure_live_audio,
                        Toast.LENGTH_LONG).show()
            }

            // Restart the stream if it had been playing for a while, otherwise give up
            if (!castManager.isConnected) {
                // Restarting goes through onPlayFromUri, so the redirect is resolved again rather
                // than the old URL being reused.
                if (audioPlayer.currentPosition > MINIMUM_ERROR_PLAYBACK_DURATION_MS) {
                    mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl), null)
                } else {
                    stopPlayback()
                }
            }

            // Returning true reports the error as handled to the player.
            true
        }

        audioPlayer.addExoPlayerListener(object : ExoPlayerListener {
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int,
                                            pixelWidthHeightRatio: Float) {
            }

            // Rewrites the current notification's text to "Buffering ..." while preparing or
            // buffering and clears it in other states, reusing the last builder with its image and
            // action. The state is posted to the event bus in every case.
            override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (notificationBuilder != null) {
                    val notificationManager = NotificationManagerCompat.from(applicationContext)
                    val text = when (playbackState) {
                        ExoPlayer.STATE_BUFFERING, ExoPlayer.STATE_PREPARING -> {
                            "Buffering ..."
                        }
                        else -> {
                            ""
                        }
                    }

                    // Every notification in this service uses id 723872, so each post replaces the
                    // previous one.
                    notificationManager.notify(723872, notificationBuilder!!.setContentText(text).build())
                }

                eventBus.post(StateChangedEvent(playbackState))
            }

            override fun onError(e: Exception?) {
                if (e != null) {
                    crashManager.reportNonfatal(e, "exoplayerListener:onError")
                }
            }
        })
    }

    private fun initMediaSession() {
        val mediaButtonReceiver = ComponentName(this, MediaButtonReceiver::class.java)
        mediaSession = MediaSessionCompat(this, "Tag", mediaButtonReceiver, null)
        mediaSession.setCallback(mediaSessionCallback)
        // These flags let the session receive hardware media buttons and transport controls.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)

        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this, MediaButtonReceiver::class.java)

        val FLAG_IMMUTABLE_COMPAT = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE

        } else {
            0
        }
        val mbrIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, FLAG_IMMUTABLE_COMPAT)
        mediaSession.setMediaButtonReceiver(mbrIntent)

        // Publishing the token lets MediaBrowserCompat clients connect to this session.
        sessionToken = mediaSession.sessionToken

        NBCLog.v(TAG, "tunein sessiontoken $sessionToken")
    }

    private fun initNoisyReceiver() {
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(noisyReceiver, filter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NBCLog.v(TAG, "Live audio service onStartCommand $intent")
        handleIntent(intent)
        super.onStartCommand(intent, flags, startId)
        // START_NOT_STICKY: if the system kills the service, it is not recreated with a null
        // intent.
        return START_NOT_STICKY
    }

    /**
     * Loads the controller image at the notification's picture size and posts the notification
     * only once Glide succeeds or fails, so it appears asynchronously; a failed load builds it
     * without a large icon. showInForeground also promotes the service to the foreground.
     */
    internal fun launchNotificationPlayer(action: NotificationCompat.Action, isOngoing: Boolean, showInForeground: Boolean) {
        val pictureWidth = applicationContext.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
        val pictureHeight = applicationContext.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
        val imageUrl = audioData.controllerImage?.let {
            AIMSUrl(it, pictureWidth, pictureHeight, AIMSMode.CENTER_CROP).text
        } ?: ""

        Glide.with(nbcApplication)
                .asBitmap()
                .load(imageUrl)
                .into(object: CustomTarget<Bitmap>(pictureWidth, pictureHeight) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val notification = buildNotification(action, isOngoing, resource)
                        NotificationManagerCompat.from(applicationContext).notify(723872, notification)

                        if (showInForeground) {
                            startForeground(723872, notification)
                        }
                    }

                    // When Glide clears the target, the notification is removed as well.
                    override fun onLoadCleared(placeholder: Drawable?) = NotificationManagerCompat.from(applicationContext).cancel(723872)

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        val notification = buildNotification(action, isOngoing)
                        NotificationManagerCompat.from(applicationContext).notify(723872, notification)
                        if (showInForeground) {
                            startForeground(723872, notification)
                        }
                    }
                })
    }

    internal fun notifyPlaybackStarted() {
        // Starting the service explicitly keeps it alive after bound clients leave; handleIntent
        // ignores this intent because it has no action.
        startService(Intent(applicationContext, javaClass))

        if (!successfullyRetrievedAudioFocus()) {
            return
        }

        mediaSession.isActive = true
        setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING)

        if (!castManager.isConnected) {
            eventTracker.trackActionAudioSessionStart(this)
            eventTracker.trackActionAudioPlay()
        }

        isRunning = true
    }

    /**
     * Keeps focus after a transient loss so the gain callback can resume. The notification becomes
     * a dismissable Play notification, and stopForeground(false) leaves it visible.
     */
    private fun notifyPlaybackStopped() {
        if (!resumeOnFocusGain) {
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
        }

        mediaSession.isActive = false
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED)
        launchNotificationPlayer(generateAction(R.drawable.icon_livestream_notif_play, "Play", "action_play"), false, false)
        stopForeground(false)

        if (!castManager.isConnected) {
            eventTracker.trackActionAudioUnload()
        }
    }

    /**
     * Advertises play/pause and pause while playing, and play/pause and play in every other state.
     * The position is reported as unknown because a live stream has no meaningful offset.
     */
    internal fun setMediaPlaybackState(state: Int) {
        val playbackStateBuilder = PlaybackStateCompat.Builder()
        val stopActions = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PAUSE
        val extraActions = PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY

        val playbackActions = when (state) {
            PlaybackStateCompat.STATE_PLAYING -> stopActions
            else -> extraActions
        }

        playbackStateBuilder.setActions(playbackActions)
        playbackStateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0.0f)
        mediaSession.setPlaybackState(playbackStateBuilder.build())
    }

    internal fun stopPlayback() {
        // The session and notification are updated before the active player, cast or local, is
        // halted.
        notifyPlaybackStopped()

        if (castManager.isConnected) {
            castManager.stopPlayback()
        } else {
            audioPlayer.stopPlayback()
        }
    }

    private fun stopService() {
        // Listeners get the stop event before stopSelf leads to onDestroy.
        eventBus.post(OnStopServiceEvent())
        stopSelf()
    }

    private fun successfullyRetrievedAudioFocus(): Boolean {
        with(getSystemService(Context.AUDIO_SERVICE) as AudioManager) {
            // Asks for permanent focus on the music stream; onAudioFocusChange receives any later
            // changes.
            val result = requestAudioFocus(this@LiveAudioService, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            return result == AudioManager.AUDIOFOCUS_GAIN
        }
    }

    /**
     * Rebuilt from the app config on every access, so each call sees the current stream settings;
     * subclasses may override it.
     */
    protected open val audioData: LiveAudioData
        get() {
            val info = D.I().appConfig.config.liveAudioStream
            return LiveAudioData(NBCAudioInfo(info.streamUrl, info.title, info.description, emptyMap()), info.fullScreenImage, info.controllerImage)
        }

    override fun getAudioInfo(): NBCAudioInfo = audioData.audioInfo

    /**
     * Reports BACKGROUND when the application has no running activities.
     */
    override fun getCurrentVideoScreen(): VideoScreen = if (nbcApplication.runningActivities < 1) VideoScreen.BACKGROUND else VideoScreen.FOREGROUND

    override fun getProgress(): Long = audioPlayer.currentPosition

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes are ignored while casting. Ducking lowers the volume to 30%, a transient
        // loss stops playback and marks it for resume, a permanent loss stops it, and a gain
        // restores full volume and restarts the stream if it was marked and is not already
        // playing.
        if (!castManager.isConnected) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> audioPlayer.setVolume(0.3f, 0.3f)
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    resumeOnFocusGain = true
                    mediaSessionCallback.onStop()
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    resumeOnFocusGain = false
                    mediaSessionCallback.onStop()
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    audioPlayer.setVolume(1.0f, 1.0f)

                    if (resumeOnFocusGain) {
                        resumeOnFocusGain = false

                        if (!audioPlayer.isPlaying) {
                            mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl), null)
                        }
                    }
                }
            }
        }
    }

    override fun onConnected() {
        // On cast connect, onPlayFromUri takes its cast branch, which halts local audio and sends
        // the stream to the remote; the local session is tracked as unloaded.
        mediaSessionCallback.onPlayFromUri(Uri.parse(audioData.audioInfo.streamUrl), null)
        eventTracker.trackActionAudioUnload()
    }

    override fun onDestroy() {
        NBCLog.v(TAG, "Live audio service onDestroy")
        isRunning = false
        NotificationManagerCompat.from(applicationContext).cancel(723872)
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(this)
        // This pairs with the registration in initNoisyReceiver.
        unregisterReceiver(noisyReceiver)
        audioPlayer.release()
        mediaSession.release()
        castManager.removeListener(this)
    }

    override fun onDisconnected() {
        stopPlayback()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        // Only clients from this app's own package get a browse root; all others get null and are
        // refused.
        return if (TextUtils.equals(clientPackageName, packageName)) {
            MediaBrowserServiceCompat.BrowserRoot(getString(R.string.app_name), null)
        } else null
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // No browsable children are offered.
        result.sendResult(null)
    }

    override fun onMediaStatusChange(mediaStatus: MediaStatus) {
        NBCLog.v(TAG, "Cast state: ${mediaStatus.playerState}. Is playing audio stream: ${castManager.isPlayingAudioStream}")

        // Keeps the session in step with the remote player. If the remote plays or buffers while
        // the session is inactive, the service shows a foreground Stop notification and starts
        // playback state; if it goes idle or paused while the session is active, playback is
        // marked stopped. Other combinations are ignored.
        if (!mediaSession.isActive && (mediaStatus.playerState == MediaStatus.PLAYER_STATE_PLAYING ||
                        mediaStatus.playerState == MediaStatus.PLAYER_STATE_BUFFERING)) {
            launchNotificationPlayer(generateAction(R.drawable.icon_livestream_notif_stop, "Stop", "action_stop"), true, true)
            notifyPlaybackStarted()
        } else if (mediaSession.isActive && (mediaStatus.playerState == MediaStatus.PLAYER_STATE_IDLE ||
                mediaStatus.playerState == MediaStatus.PLAYER_STATE_PAUSED)) {
            notifyPlaybackStopped()
        }
    }

    override fun onMetadataChange(itemId: String?, playlistId: String?, hostId: String?) {
        NBCLog.v(TAG, "Cast metadata change: $itemId, $playlistId, $hostId")
        // Any other remote item, including a null id, means the cast device moved away from this
        // stream, so the service stops.
        if (itemId != audioData.audioInfo.streamUrl) {
            stopService()
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removing the app's task, for example from recents, stops the service.
        super.onTaskRemoved(rootIntent)
        stopService()
    }

    private var notificationChannel: NotificationChannel? = null

    data class LiveAudioData(val audioInfo: NBCAudioInfo, val fullScreenImage: String?, val controllerImage: String?)

    /**
     * Carries the ExoPlayer playback state posted on the event bus by the state listener.
     */
    class StateChangedEvent(private val playbackState: Int)

    class OnStopServiceEvent
}
