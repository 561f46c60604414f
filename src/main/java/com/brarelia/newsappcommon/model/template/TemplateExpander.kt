/*
 * Builds a widget page by loading an HTML template and filling in the NewsItem serialized as JSON.
 * Relative links are rewritten to point into the local template folder, and the base tag is
 * rewritten to point at the item's URL.
 */
package com.brarelia.newsappcommon.model.template

import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.NewsItem

class TemplateExpander(private val templateHelpers: TemplateHelpers,
                       private val objectMapper: ObjectMapper) {

    private val INPUTCONTENT_REPLACE = "{inputcontent}"
    private val RENDERMODE_REPLACE = "{render_mode}"


    private val base =
        "file://${D.I().templateHelpers.folder.absolutePath}/"


    fun expandWidget(widgetItem: NewsItem, templatePath: String): String {


        var templateStr = objectMapper.writeValueAsString(widgetItem)
        templateStr = templateStr.replace("<script", "<xscript")
                .replace("script>", "xscript>")
                .replace("<", "\\u003c")

        // Blocks until the template loader emits its single value.
        val template = templateHelpers.getTemplate(templatePath).toBlocking().single() as CharSequence

        // The base tag is replaced first, since the next step would otherwise rewrite its href="./
        // to the template folder. escapeReplacement keeps any '$' or '\' in the URL literal.
        return template
                .replace("<base href=\"./\">".toRegex(),
                        Regex.escapeReplacement("<base href=\"${escapeAttribute(widgetItem.url)}\">"))
                .replace("href=\"./".toRegex(), "href=\"$base")
                .replace("src=\"./".toRegex(), "src=\"$base")

                .replace(RENDERMODE_REPLACE, "widget")
                .replace(INPUTCONTENT_REPLACE, templateStr)
    }

    private fun escapeAttribute(value: String): String =
            value.replace("&", "&amp;")
                    .replace("\"", "&quot;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")


}
