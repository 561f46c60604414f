/*
 * Turns a source image URL into a sized, cropped image-service URL when both dimensions are known
 * and the path contains "/i/", and otherwise returns it unchanged. The text is built lazily, once
 * per instance. withDefaultCrop returns a new instance that fills in any missing size, and
 * forImageView takes sizes and mode from an NBCImageView, treating zero as unset.
 */
package com.brarelia.newsappcommon.image

import android.net.Uri
import android.widget.ImageView
import java.util.Locale

/**
 * Builds image service URLs sized and cropped for a target view.
 *
 * Also serves as a cache-key wrapper over input media URL in Glide flows.
 */
class AIMSUrl @JvmOverloads constructor(
    private val sourceUrl: String,
    private val width: Int? = null,
    private val height: Int? = null,
    private val mode: AIMSMode = AIMSMode.SMART_T_CROP
) {

  val text: String by lazy {
    if (width != null && height != null && sourceUrl.contains("/i/")) {
      val sizeParam = String.format(Locale.US, ".%d;%d;%d;%d;%d", width, height, 7, 70, mode.value)
      val urlLower = sourceUrl.replace(" ", "%20").toLowerCase(Locale.US)
      // Example: width 300 and height 200 on .../i/Photo.JPG with mode value M gives
      // .../j/photo.300;200;7;70;M.jpg. Every extension match and every "/i/" in the URL is
      // rewritten.
      urlLower.replace(Regex("\\.(jpe?g|png|gif)"), Regex.escapeReplacement(sizeParam) + ".$1").replace("/i/", "/j/")
    } else {
      sourceUrl
    }
  }

  val uri: Uri
    get() = Uri.parse(text)

  fun withDefaultCrop(defaultWidth: Int, defaultHeight: Int): AIMSUrl {
    return AIMSUrl(
        sourceUrl = sourceUrl,
        width = width ?: defaultWidth,
        height = height ?: defaultHeight,
        mode = mode
    )
  }

  companion object {
    fun forImageView(view: ImageView, sourceUrl: String): AIMSUrl {
      return if (view is NBCImageView) {
        AIMSUrl(sourceUrl,
            view.aimsWidth.takeIf { it != 0 },
            view.aimsHeight.takeIf { it != 0 },
            view.aimsMode)
      } else {
        AIMSUrl(sourceUrl)
      }
    }
  }
}
