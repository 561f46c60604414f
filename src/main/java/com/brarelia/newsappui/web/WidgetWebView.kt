/*
 * An NBCWebView that renders a widget item from HTML built by the shared template expander,
 * instead of loading the item's URL.
 */
package com.brarelia.newsappui.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebViewClient
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.template.TemplateExpander
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class WidgetWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NBCWebView(context, attrs, defStyleAttr) {

    private val storyExpander: TemplateExpander = D.I().templateExpander
    private var webViewClient: NBCWebViewClient? = null

    fun loadWidget(widgetItem: NewsItem) {
        val html = storyExpander.expandWidget(
            widgetItem,
            context.getString(R.string.template_asset_path)
        )

        // A null or empty expansion leaves the view unchanged. The item URL serves as both the
        // base URL for relative links and the history URL.
        if (!html.isNullOrEmpty()) {
            try {
                loadDataWithBaseURL(widgetItem.url, html, "text/html", "utf-8", widgetItem.url)
            } catch (e: NullPointerException) {
                // Only a NullPointerException during loading is caught, and it is reported as
                // nonfatal.
                D.I().crashManager.reportNonfatal(e, "expandStory")
            }
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        // Keeps a typed reference only when the client is an NBCWebViewClient. Any other client
        // sets the field to null.
        webViewClient = client as? NBCWebViewClient
    }
}
