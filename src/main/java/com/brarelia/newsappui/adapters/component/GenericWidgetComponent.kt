/*
 * Loads a NewsItem widget into a WidgetWebView with a JavaScript interface and web client, then
 * blanks the page on unbind. The id exposed to JavaScript comes from hostId when given, else from
 * the widget.
 */
package com.brarelia.newsappui.adapters.component

import android.webkit.WebSettings
import androidx.annotation.IdRes
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.web.NBCWebViewClient
import com.brarelia.newsappui.web.StoryJSInterface
import com.brarelia.newsappui.web.WidgetWebView

class GenericWidgetComponent(
  private val widgetItem: NewsItem,
  private val hostId: String="",
  @IdRes id: Int = R.id.itemview_webview
) : Component<WidgetWebView>(id, WidgetWebView::class.java) {

  /**
   * One interface instance per component, reused on every bind.
   */
  private val storyJsInterface = StoryJSInterface()

  override fun onBind(view: WidgetWebView) {
    view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    // An empty hostId, the default, falls back to the widget's own id.
    storyJsInterface.newsItemId = if(hostId.isNotEmpty()) hostId else widgetItem.id
    view.useJSInterface(storyJsInterface)
    view.setWebViewClient(NBCWebViewClient())
    view.loadWidget(widgetItem)
    view.requestFocus()
  }

  override fun onUnbind(view: WidgetWebView) {
    // Replaces the widget page so its content stops running while unbound.
    view.loadUrl("about:blank")
  }
}
