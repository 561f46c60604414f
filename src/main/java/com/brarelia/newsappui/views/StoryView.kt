/*
 * Hosts a story page in a web view behind a header that shows the item's icon and text while the
 * page loads, then fades the page in once load progress or a finished load allows it. The web view
 * client's callbacks drive the load state (isLoading, isLoaded, webViewShown), while the pager's
 * lifecycle calls (onResume, onPause, setVisibleHint, onDestroy) drive active and isVisible.
 * onStoryVisibilityChanged acts only when all four of those flags allow it. Loads also feed
 * analytics: a timer buckets the load time, a delayed runnable reports a blank or filled page, and
 * article views are tracked per item. After onDestroy, the page-load callbacks and both delayed
 * runnables return early.
 */
package com.brarelia.newsappui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.component.ComponentBinder
import com.brarelia.newsappui.adapters.component.newsItemViewComponents
import com.brarelia.newsappui.fragments.SimpleWebFragment
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.Timer
import com.brarelia.newsappui.web.NBCWebView
import com.brarelia.newsappui.web.NBCWebViewClient
import com.brarelia.newsappui.web.StoryJSInterface
import kotlinx.coroutines.launch

/**
 * Web view with additional controls
 */
open class StoryView : FrameLayout, TextSizer.Listener, LifecyclePagerAdapter.Item {
    constructor(context: Context, newsItem: NewsItem?) : super(context) {
        // Property initializers run before this body, so the item is assigned here and only then
        // read by init().
        this.newsItem = newsItem
        init()
    }

    private var newsItem: NewsItem? = null
    private val storyJSInterface = StoryJSInterface()
    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val textSizer: TextSizer = D.I().textSizer
    private var lastTrackedNewsItem: NewsItem? = null
    /**
     * Holds the id or URL of the last load request; loadNewsItem and loadUrl both skip a request
     * equal to it.
     */
    private var lastLoaded = ""
    /**
     * Starts true so the first onResume counts as a return from stop and tracks the article view.
     */
    private var wasStopped = true
    private val oneTrust = D.I().oneTrustManager
    var webFragment: SimpleWebFragment? = null
    /**
     * Set when a page starts loading and reset to 0 once onPageLoadFinish has reported it.
     */
    private var storyLoadStartTime: Long = 0
    private lateinit var timer: Timer
    var isLoaded = false
    private var isVisible = false
    private var webViewShown = false
    /**
     * True from a page-load start until its finish; loadNewsItem starts no new load while it is
     * set.
     */
    private var isLoading = false
    /**
     * True only between onResume and onPause.
     */
    private var active = false

    private lateinit var webView: NBCWebView
    private lateinit var progressHeader: View
    private lateinit var webViewClient: NBCWebViewClient


    private fun init() {
        View.inflate(this.context, R.layout.story_view, this)

        webView = findViewById(R.id.webView)
        progressHeader = findViewById(R.id.progressHeader)
        webViewClient = NBCWebViewClient(object : NBCWebViewClient.Callbacks {
            // Replaces the current item and asks loadNewsItem to load it, which ignores the
            // request while a load is running or when the id equals lastLoaded.
            override fun loadStory(newsItem: NewsItem) {
                this@StoryView.newsItem = newsItem
                loadNewsItem()
            }

            // Each load hides the page and shows the header again, and the URL becomes the id the
            // JS interface reports.
            override fun onPageLoadStart(url: String) {
                if (isDestroyed) {
                    return
                }
                storyLoadStartTime = System.currentTimeMillis()
                storyJSInterface.newsItemId = url
                webView.scrollTo(0, 0)
                webView.alpha = 0f
                webViewShown = false
                progressHeader.alpha = 1f
                progressHeader.visibility = View.VISIBLE
                // For a URL other than the item's id, a match with the item's linkOut keeps the
                // prefilled header; any other URL gets the external note and an empty icon and
                // text.
                if (newsItem?.id != url) {
                    if (newsItem?.linkOut != null && newsItem?.linkOut == url) {
                        isLoading = true
                        isLoaded = false
                        return
                    }
                    setExternalNote()
                    findViewById<ImageView>(R.id.itemview_icon).setImageBitmap(null)
                    findViewById<TextView>(R.id.itemview_text).text = null
                }
                isLoading = true
                isLoaded = false
            }

            override fun onPageLoadFinish(url: String) {
                if (isDestroyed) {
                    return
                }
                showIfNeeded()

                // isLoading is only true after a start callback, so a second finish for the same
                // load is not reported twice.
                if (isLoading) {
                    webView.postDelayed(trackingRunnable, 2000)
                    // Both times are measured from instantiationTime: with creation at T, start at
                    // T+300 and finish at T+1800, the values sent are 300 and 1800.
                    eventTracker.trackDeepalyticsStoryLoaded(url, storyLoadStartTime - instantiationTime, System.currentTimeMillis() - instantiationTime)
                    storyLoadStartTime = 0
                }
                isLoaded = true
                isLoading = false
                // The article view is tracked only when the item differs from the last tracked
                // one, so reloading the same item does not count again.
                onStoryVisibilityChanged(newsItem != null && newsItem != lastTrackedNewsItem)
                timer.stop()
            }
        })
        // Stays false until the pager calls setVisibleHint.
        webViewClient.setVisibleHint(false)
        webView.setWebViewClient(webViewClient)

        val currentItem = this.newsItem
        // if we have a news item, prepopulate the header
        if (currentItem != null) {
            // The JS interface and the header are set up only when an item exists.
            webView.useJSInterface(storyJSInterface)
            ComponentBinder(progressHeader, 0).bindComponents(newsItemViewComponents(currentItem))
            setExternalNote()
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                super.onProgressChanged(view, progress)
                NBCLog.d("NBCWebView", "progress changed: $progress, ${view.contentHeight}")
                // Shows the page above 80% progress, or above 50% once content has height: 60%
                // with contentHeight 0 waits, 60% with content shows, and 85% always shows.
                if (progress <= 50 || view.contentHeight <= 0) {
                    if (progress > 80) {
                        showIfNeeded()
                    }
                } else {
                    showIfNeeded()
                }
            }
        }
        webView.requestFocus(View.FOCUS_DOWN)
        timer = object : Timer() {
            override fun onComplete() {
                // Buckets the load time: 7000 ms reports MED, 4500 ms reports SHORT, and 3000 ms
                // or less reports nothing; onTimeout reports LONG.
                val elapsedTime = elapsedTimeMillis
                when {
                    elapsedTime > 6000 -> newsItem?.let { eventTracker.trackEventStoryLoadTime(it.id, AnalyticsAction.UPDATE_TIME_MED) }
                    elapsedTime > 3000 -> newsItem?.let { eventTracker.trackEventStoryLoadTime(it.id, AnalyticsAction.UPDATE_TIME_SHORT) }
                }
            }

            override fun onTimeout() {
                newsItem?.let {
                    eventTracker.trackEventStoryLoadTime(it.id, AnalyticsAction.UPDATE_TIME_LONG)
                }
            }
        }
        instantiationTime = System.currentTimeMillis()
    }

    /**
     * Baseline for the load timings reported in onPageLoadFinish.
     */
    private var instantiationTime: Long = 0
    private val trackingRunnable = Runnable {
        if (isDestroyed) {
            return@Runnable
        }
        // Decides blank versus filled by the measured height, 2000 ms after the page finished
        // loading.
        if (hasContent()) {
            eventTracker.trackEventStoryLoad()
        } else {
            eventTracker.trackEventStoryLoadBlank()
        }
    }

    private fun hasContent(): Boolean {
        // A destroyed view always counts as having no content.
        return !isDestroyed && webView.measuredHeight > resources.getDimension(R.dimen.empty_page_height_approx)
    }

    private fun loadNewsItem() {
        // Nothing loads when there is no item, its id was already loaded, or no lifecycle owner is
        // found in the view tree.
        if (!isLoading && !isDestroyed) {
            val newsItem = newsItem
            if (newsItem != null && newsItem.id != lastLoaded) {
                findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    // Waits for the consent manager before loading; when the manager is null, null
                    // is passed on.
                    webViewClient.setOneTrust(oneTrust?.await())
                    webView.loadNewsItem(newsItem)
                    lastLoaded = newsItem.id
                    // The 10000 ms limit bounds the timer whose completion is bucketed above and
                    // which onPageLoadFinish stops.
                    timer.start(10000)
                }
            }
        }
    }

    /**
     * Is the webview visible? Notify the page it's viewable.
     *
     * @param trackArticleView True to track the article view.
     */
    private fun onStoryVisibilityChanged(trackArticleView: Boolean) {
        // Visibility handling needs the view to be resumed, alive, loaded and visible at the same
        // time; any missing flag makes this a no-op.
        if (!active || isDestroyed || !isLoaded || !isVisible) {
            return
        }
        // tell page they're visible
        webView.postDelayed(notifyRunnable, 2000)
        if (trackArticleView) {
            newsItem?.let {
                eventTracker.trackPageArticle(it)
                // App indexing also depends on the remote config flag.
                if (D.I().appConfig.config.appIndexingEnabled) {
                    D.I().appIndexer.startArticleView(it)
                }
            }
        }
        // Recorded even when tracking was not requested, so a later page-load finish for the same
        // item does not track it.
        lastTrackedNewsItem = newsItem
    }

    private val notifyRunnable = Runnable {
        if (isDestroyed) {
            return@Runnable
        }
        webView.onStoryDisplayed()
    }

    /**
     * Shows the "loading from" label only when the item's linkOut parses to a URI with a non-empty
     * host.
     */
    private fun setExternalNote() {
        newsItem?.let {
            if (it.linkOut != null) {
                Uri.parse(it.linkOut)?.also { externalLink ->
                    val host = externalLink.host
                    if (!TextUtils.isEmpty(host)) {
                        findViewById<TextView>(R.id.loading).let { label ->
                            label.visibility = View.VISIBLE
                            label.text = resources.getString(R.string.loading_from, host)
                        }
                    }
                }
            }
        }
    }

    private fun showIfNeeded() {
        // Runs the fade once per load; onPageLoadStart clears webViewShown for the next one.
        if (!webViewShown) {
            webView.animate().alpha(1.0f).start()
            // The header is set to GONE only after its fade ends, so it stays visible while
            // fading.
            progressHeader.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    progressHeader.visibility = View.GONE
                }
            }).start()
            webViewShown = true
        }
    }

    val webScrollMaxY: Float
        get() = (webView.contentHeight - 1) * webView.scale - webView.height

    val webScrollY: Float
        get() = webView.scrollY.toFloat()

    fun loadUrl(url: String) {
        // Repeating the last URL does not reload; lastLoaded is updated either way.
        if (url != lastLoaded) {
            webView.loadUrl(url)
            webView.requestFocus()
        }
        lastLoaded = url
    }

    private var isDestroyed = false
    override fun onDestroy() {
        // Repeated calls do nothing; the view is detached from its parent, pending runnables are
        // cancelled, and the web view is destroyed.
        if (isDestroyed) {
            return
        }
        isDestroyed = true
        (webView.parent as ViewGroup?)?.removeView(webView)
        webView.stopLoading()
        webView.removeCallbacks(trackingRunnable)
        webView.removeCallbacks(notifyRunnable)
        webView.destroy()
    }

    override fun onStart() {}

    override fun onPause() {
        // Stops resume-dependent work and text-size updates until the next onResume.
        active = false
        textSizer.removeListener(this)
        webView.onPause()
    }

    override fun onResume() {
        webView.onResume()
        active = true
        loadNewsItem()
        // Adding the listener also delivers the current size at once.
        textSizer.addListener(this)
        // Only the first resume after creation or after onStop tracks the article view; a resume
        // after pause alone does not.
        if (wasStopped) {
            onStoryVisibilityChanged(true)
        }
        wasStopped = false
    }

    override fun onStop() {
        wasStopped = true
    }

    override fun setVisibleHint(isVisible: Boolean) {
        this.isVisible = isVisible
        webView.setVisibleHint(isVisible)
        webViewClient.setVisibleHint(isVisible)
        // Always requests tracking; whether anything happens depends on the flags checked in
        // onStoryVisibilityChanged.
        onStoryVisibilityChanged(true)
    }

    override fun sizeChanged(textSize: Int) {
        // The size is a percentage applied as the web view's text zoom.
        webView.setTextZoom(textSize)
    }

    companion object
}
