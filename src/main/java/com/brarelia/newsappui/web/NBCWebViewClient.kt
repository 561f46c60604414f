/*
 * Decides how URL loads in an NBCWebView are handled. Story-host links are resolved to news items
 * and passed to Callbacks.loadStory, other web links go to the main activity, and non-web schemes
 * launch outside apps. Consent JavaScript from the OneTrust manager is injected at each page
 * start, page finish and override check. Page start and finish also time each load for statistics
 * and notify the callbacks.
 */
package com.brarelia.newsappui.web

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.instrumentation.StopWatch
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.privacy.OneTrustManager
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.utils.ActivityStarter
import com.brarelia.newsappui.utils.equalsIgnoringNewQueryParameters
import rx.android.schedulers.AndroidSchedulers

class NBCWebViewClient(
    private val callbacks: Callbacks? = null
) : WebViewClient() {
    interface Callbacks {
        fun loadStory(item: NewsItem)
        fun onPageLoadFinish(url: String)
        fun onPageLoadStart(url: String)
    }

    private val EXTERNAL_PAGE_LOAD_STATS = "ExternalPageLoad"
    private val PAGE_LOAD_STATS = "PageLoad"
    private val STORY_LOAD_STATS = "StoryLoad"
    private val appConfig = D.I().appConfig
    private val eventTracker = D.I().eventTracker
    private var isStory: Boolean = false
    /**
     * Set to the normalized URL each time a page starts. A later override that matches it through
     * equalsIgnoringNewQueryParameters is then let through to load.
     */
    private var lastKickedUri: Uri? = null
    private var oneTrust: OneTrustManager? = null
    private val statistics = D.I().statistics
    private val stopwatch = StopWatch("WebViewClient", "Timing")
    /**
     * While null, because setVisibleHint has not been called, the out-of-focus filter in
     * handleUrlOverride does not apply, and handleUrlWithActivity does nothing because it needs
     * true.
     */
    private var visibleHint: Boolean? = null // NB this starts null, not false

    /**
     * Opens the URI in a new task with ACTION_VIEW. A missing handler or any other launch error is
     * logged as a warning.
     */
    private fun doRTSP(view: WebView, uri: Uri) {
        val intent = Intent()
        intent.data = uri
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            view.context.startActivity(intent)
        } catch (e: Exception) {
            NBCLog.w("DEBUG", "", e)
        }
    }

    private fun dumpForState(desc: String, url: String, wvu: String?, wvou: String?) {
        NBCLog.d("NBCWebViewClient", "*****$desc*****")
        NBCLog.d("NBCWebViewClient", "        : $url")
        NBCLog.d("NBCWebViewClient", "    wvu : $wvu")
        NBCLog.d("NBCWebViewClient", "    wvou: $wvou")
        NBCLog.d("NBCWebViewClient", "**********")
    }

    private fun handleUrlOverride(view: WebView, inputUri: Uri): Boolean {
        sendConsentToWebView(view)

        // This client must be set on an NBCWebView, because the cast throws for any other WebView.
        val webView = view as NBCWebView

        NBCLog.v("NBCWebViewClient", "url loading $inputUri")
        val uri = inputUri.normalizeScheme() ?: return false

        // Ignore all urls when not in focus, unless it's a valid story url.
        if (visibleHint == false && !appConfig.config.isUriFromValidStoryHost(uri)) {
            return false
        }

        // let today.com search pages load in place
        if (uri.host == "www.today.com") {
            val path = uri.pathSegments
            if (path.firstOrNull() == "search") {
                return false
            }
        }

        // kick a url only once
        if (lastKickedUri?.equalsIgnoringNewQueryParameters(uri) == true) {
            return false
        }

        // Handle intents
        if ("intent" == uri.scheme) {
            ActivityStarter.launchIntentOrStore(view.getContext(), uri)
            return true
        }

        // launch external if protocol is other than js-frame, http or https
        if (uri.scheme != "js-frame" && uri.scheme != "http" && uri.scheme != "https") {
            // Any scheme other than js-frame, http or https, such as mailto or tel, goes to
            // ActivityStarter.launchExternal.
            ActivityStarter.launchExternal(view.getContext(), uri)
            return true
        } else if ("rtsp" == uri.getScheme()) {
            doRTSP(view, uri)
            return true
        } else if (appConfig.config.isUriFromValidStoryHost(uri)) {
            // The lookup is asynchronous. True is returned at once, so the WebView does not load
            // the page while the item is resolved.
            loadStory(uri.toString(), webView)
        } else if (uri.scheme == "http" || uri.scheme == "https") {
            val url = uri.toString()
            // The load is cancelled even when visibleHint is not true and the main activity is
            // therefore not started.
            handleUrlWithActivity(webView, url)
        } else {
            return false
        }
        return true
    }

    /**
     * Pass the url on to the main activity, but only while this view is visible.
     */
    private fun handleUrlWithActivity(view: View, url: String) {
        if (visibleHint == true) {
            val b = Bundle()
            b.putString("id", url)

            ActivityStarter.startMainActivity(view.context, b)
        }
    }

    private fun loadStory(url: String, webView: NBCWebView) {
        // The result is observed on the main thread. An error or a null item falls back to
        // handleUrlWithActivity, and a found item goes to callbacks.loadStory.
        D.I().legacyApiManager.getNewsItemIfNotLocal(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                ReportErrorObserver<NewsItem?>("NBCWebViewClient:shouldOverrideUrl") {
                override fun onError(throwable: Throwable) {
                    D.I().crashManager
                        .reportNonfatal(throwable, "webclient:getNewsItem")
                    handleUrlWithActivity(webView, url)
                }

                override fun onNext(result: NewsItem?) {
                    NBCLog.d("WebViewClient", "onNext: $result")
                    if (result == null) {
                        handleUrlWithActivity(webView, url)
                    } else {
                        callbacks?.loadStory(result)
                    }
                }
            })
    }

    /**
     * Injects only when a manager is set and it returns a script. No result callback is passed.
     */
    private fun sendConsentToWebView(view: WebView) {
        oneTrust?.let {
            val consentJs = it.consentJsForWebView
            if (consentJs != null) {
                val js = "javascript:$consentJs"
                NBCLog.d("NBCWEB", js)

                view.evaluateJavascript(js, null)
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        sendConsentToWebView(view)

        stopwatch.mark("onPageFinished $url")
        stopwatch.report()
        // The time since onPageStarted is sampled under one of two names, depending on isStory.
        // After that, all three statistics are reported.
        if (isStory) {
            statistics.addSample(PAGE_LOAD_STATS, stopwatch.elapsed)
        } else {
            statistics.addSample(EXTERNAL_PAGE_LOAD_STATS, stopwatch.elapsed)
        }
        statistics.report(STORY_LOAD_STATS)
        statistics.report(PAGE_LOAD_STATS)
        statistics.report(EXTERNAL_PAGE_LOAD_STATS)

        dumpForState("onPageFinished", url, view.url, view.originalUrl)
        callbacks?.onPageLoadFinish(url);
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        sendConsentToWebView(view)

        lastKickedUri = Uri.parse(url)?.normalizeScheme()
        stopwatch.start()
        stopwatch.mark("onPageStarted $url")

        dumpForState("oneageStarted", url, view.url, view.originalUrl)
        callbacks?.onPageLoadStart(url);
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // The tracked message joins the code and description with a space. For example, code -2
        // with description "x" gives "-2 x".
        eventTracker.trackEventStoryLoadError(failingUrl, errorCode.toString() + " " + description)
        NBCLog.i(
            "NBCWEB",
            String.format("Error! code:%d desc:%s url:%s", errorCode, description, failingUrl)
        )
    }

    fun setOneTrust(oneTrust: OneTrustManager?) {
        this.oneTrust = oneTrust
    }

    fun setVisibleHint(visibleHint: Boolean) {
        this.visibleHint = visibleHint
    }

    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        return if (request != null) {
            val inputUri = request.url
            this.handleUrlOverride(view, inputUri)
        } else {
            false
        }
    }

    /**
     * Parses the string and applies the same rules as the request-based overload.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val inputUri = Uri.parse(url)
        return this.handleUrlOverride(view, inputUri)
    }

    companion object
}
