/*
 * Places a single AdManagerAdView, created with the component, into whichever ViewGroup it is
 * bound to, and moves it between containers as views are recycled. The first bind sets the ad
 * sizes and the width, and only that bind sends an ad request. Later binds just reattach and
 * resume the same view. Unbind pauses and detaches it, while pause, resume and destroy pass
 * straight to the view for the host's lifecycle.
 */
package com.brarelia.newsappui.adapters.component

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class AdComponent(val adSizeString: String, val adInfo: AdInfo, idRes: Int) : Component<ViewGroup>(idRes, ViewGroup::class.java) {
    private val appConfig = D.I().appConfig

    private val context: Context = D.I().context

    private var initialized = false

    private var loaded = false

    private val adView = AdManagerAdView(context).apply {
        id = R.id.publisher_ad_view
        adUnitId = adInfo.getAdUnitId(appConfig.useTestAds)
    }

    private fun getCustomTargetingExtras(): Map<String, Any> {
        return adInfo.getTargetingMap(adSizeString)
    }

    /**
     * Any exception while building or sending the request is logged and swallowed, so a bad
     * targeting value does not break the bind; each value is sent as its toString text.
     */
    private fun loadAd() {
        try {
            val builder = AdManagerAdRequest.Builder()
            for ((key, value) in getCustomTargetingExtras()) {
                builder.addCustomTargeting(key, value.toString())
            }
            val request = builder.build()
            adView.loadAd(request)
        } catch (e: Throwable) {
            NBCLog.w("DEBUG", "Failed to load ad", e)
        }
    }

    private fun convertToDoubleclickAdSize(adSizes: List<AdInfo.AdSize>): Array<AdSize> {
        val sizes = mutableListOf<AdSize>()
        for (adSize in adSizes) {
            sizes.add(
                    AdSize(adSize.width, adSize.height))
        }
        return sizes.toTypedArray()
    }

    /**
     * Falls back to the app-wide config sizes for this size string, and to a standard banner when
     * the config has none either.
     */
    private fun defaultAdSizesForString(adSize: String): Array<AdSize> {
        val sizes = appConfig.config.adConfig.getAdUnitSizes(adSize)
        return if (sizes.isEmpty()) {
            arrayOf(AdSize.BANNER)
        } else {
            convertToDoubleclickAdSize(sizes)
        }
    }

    /**
     * Sizes on the AdInfo win over the config ones; an empty list here and in the config yields
     * just AdSize.BANNER.
     */
    private fun adSizesForString(adSize: String, adInfo: AdInfo): Array<AdSize> {
        val sizes = adInfo.getAdUnitSizes(adSize)
        return if (sizes.isEmpty()) {
            defaultAdSizesForString(adSize)
        } else {
            convertToDoubleclickAdSize(sizes)
        }
    }

    fun destroy() {
        adView.destroy()
    }

    override fun onBind(view: ViewGroup) {
        // Things that must happen once
        if (!initialized) {
            // Keep the container's descendants from taking focus
            view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            val sizes = adSizesForString(adSizeString, adInfo)
            adView.setAdSizes(*sizes)

            // Takes the widest size in dp and scales it to pixels by screen density; sizes 320x50
            // and 300x250 at density 2.0 give 640 px.
            var maxWidth = 0
            for (size in sizes) {
                if (size.width > maxWidth) {
                    maxWidth = size.width
                }
            }
            adView.layoutParams = ViewGroup.LayoutParams((maxWidth * view.resources.displayMetrics.density).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            initialized = true
        }

        // A view can have only one parent, so the ad is detached from any previous container
        // before being added here.
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }

        adView.resume()
        view.addView(adView)

        if (!loaded) {
            loadAd()
            loaded = true
        }
    }

    override fun onUnbind(view: ViewGroup) {
        adView.pause()
        view.removeView(adView)
    }

    fun pause() {
        adView.pause()
    }

    fun resume() {
        adView.resume()
    }
}
