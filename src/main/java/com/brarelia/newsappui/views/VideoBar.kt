/*
 * Bar of video controls for share, captions, Chromecast, save and unsave, inflated from a layout
 * and wired to a caller-supplied Listener. Share and caption clicks are forwarded to the listener.
 * Save and unsave clicks set isSaved, whose observer refreshes the buttons, and then persist the
 * new state through the model store with analytics. takeControlOfChromecast binds the cast button
 * to the cast manager and then refreshes the buttons. updateVideoBarButtons sets the buttons from
 * cast support, isSaved and the captions preference.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast
import com.brarelia.newsappcommon.video.captions.VIDEO_CAPTIONS_PREF
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ShareUtils
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers

class VideoBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val modelStore: LegacyModelStore = D.I().legacyModelStore
    private val videoBarCast: MediaRouteButton
    private val castManager: CastManager = D.I().castManager
    private val videoBarCC: ImageView
    private val videoBarSaveItem: ImageView
    private val videoBarUnsaveItem: ImageView
    private val videoBarShare: ImageView

    // Every assignment reruns updateVideoBarButtons, even one that sets the same value. Afterwards
    // exactly one of the save and unsave buttons is visible.
    var isSaved: Boolean by Delegates.observable(false) { _, _, _ ->
        updateVideoBarButtons()
    }
    var listener: Listener? = null


    // getItemId supplies the id that onSaveChanged stores. With a null listener, clicks only swap
    // the buttons.
    interface Listener {
        fun onShare();
        fun onCaptionChanged();
        fun getItemId(): String;
    }

    init {
        View.inflate(context, R.layout.videobar, this)
        videoBarShare = findViewById(R.id.videoBarShare)
        videoBarCast = findViewById(R.id.videoBarCast)
        videoBarCC = findViewById(R.id.videoBarCC)
        videoBarSaveItem = findViewById(R.id.videoBarSaveItem)
        videoBarUnsaveItem = findViewById(R.id.videoBarUnsaveItem)

        videoBarShare.setOnClickListener { listener?.onShare() }
        videoBarCC.setOnClickListener {
            listener?.onCaptionChanged()
            // Runs after the listener, so the icon shows the captions preference as the listener
            // left it.
            setupCCButton()
        }
        videoBarSaveItem.setOnClickListener { onSaveChanged(true) }
        videoBarUnsaveItem.setOnClickListener { onSaveChanged(false) }
    }


    // saved is the new saved state. The buttons switch at once, before the store call
    // finishes. Without a listener or item id, nothing is stored or tracked even though the
    // buttons still change.
    private fun onSaveChanged(saved: Boolean) {
        isSaved = saved
        listener?.getItemId()?.let {
            if (saved) eventTracker.trackEventSave() else eventTracker.trackEventUnSave()

            // The store result is observed on the main thread because onNext shows a toast. Errors
            // go to the observer base class with the error_saving message.
            modelStore.setSaved(it, saved)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ReportErrorObserverWithToast<Unit>("setSvaed", context, R.string.error_saving) {
                        override fun onNext(input: Unit) {
                            ShareUtils.showSavedToast(saved, this@VideoBar.context)
                        }
                    })

            // Only saves send this extra action; unsaves record just the unsave event above.
            if (saved) eventTracker.trackBasicAction(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM)
        }
    }


    private fun setupCCButton() {
        videoBarCC.visibility = View.VISIBLE
        // Captions count as off when the preference is absent. The down icon marks them as on.
        val enabled = D.I().sharedPreferences.getBoolean(VIDEO_CAPTIONS_PREF, false)
        videoBarCC.setImageDrawable(ContextCompat.getDrawable(context,
                if (enabled) R.drawable.btn_cc_down
                else R.drawable.btn_cc))
    }


    private fun visible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun takeControlOfChromecast() {
        castManager.associateWithButton(videoBarCast);
        updateVideoBarButtons()
    }

    /*
    ** Updates the buttons from the cast support and the saved state.
    */
    fun updateVideoBarButtons() {
        // When casting is unsupported, the cast button is both hidden and disabled, not just
        // greyed out.
        visible(videoBarCast, castManager.isCastSupported)
        videoBarCast.isEnabled = castManager.isCastSupported

        visible(videoBarSaveItem, !isSaved)
        visible(videoBarUnsaveItem, isSaved)
        setupCCButton()
    }

}
