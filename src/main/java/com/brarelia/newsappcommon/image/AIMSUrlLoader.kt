/*
 * Plugs AIMSUrl into Glide. At request time the loader accepts every AIMSUrl, fills any missing
 * width or height from Glide's target size and produces the URL text. The GlideUrl-to-InputStream
 * loader that the factory builds then fetches that URL. glideAIMSRequest builds a request from the
 * view's AIMS settings, and on failure it posts a second request for the raw URL into the same
 * view.
 */
package com.brarelia.newsappcommon.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.InputStream

/**
 * Responds to Glide requests for AIMS models and generates the sized
 * URLs to load.
 */
class AIMSUrlLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>)
  : BaseGlideUrlLoader<AIMSUrl>(concreteLoader) {

  override fun handles(model: AIMSUrl): Boolean = true

  /**
   * A null model gives null. Sizes set on the AIMSUrl win over Glide's, so a 300x200 target with
   * no AIMS dimensions requests a 300x200 crop.
   */
  override fun getUrl(url: AIMSUrl?, width: Int, height: Int, options: Options?): String? {
    return url?.withDefaultCrop(width, height)?.text
  }

  class Factory : ModelLoaderFactory<AIMSUrl, InputStream> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AIMSUrl, InputStream> {
      // Fetching is delegated to whatever loader Glide has registered for GlideUrl to InputStream.
      val concreteLoader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
      return AIMSUrlLoader(concreteLoader)
    }

    override fun teardown() {
    }
  }
}

/**
 * Make a Glide request to override image processing for AIMS handling.
 */
@JvmOverloads
fun glideAIMSRequest(
  view: ImageView,
  imageUrl: String?,
  @DrawableRes placeholder: Int? = null,
  @DrawableRes fallback: Int? = null,
  transform: BitmapTransformation? = null
) = Glide.with(view)
  .load(if (imageUrl != null) {
    // A null URL loads a null model, so Glide shows the fallback drawable if one is given.
    AIMSUrl.forImageView(view, imageUrl)
  } else null)
  .dontTransform()
  .dontAnimate()
  .let {
    if (placeholder != null) it.placeholder(placeholder) else it
  }
  .let {
    if (transform != null) it.transform(transform) else it
  }
  .let {
    if (fallback != null) it.fallback(fallback) else it
  }.listener(object : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?,
                              model: Any?,
                              target: Target<Drawable>,
                              isFirstResource: Boolean): Boolean {
      e?.printStackTrace()
      // Retry with the original URL, without AIMS sizing.
      view.post {
        // The retry has no listener, so a second failure does not post another retry.
        Glide.with(view)
          .load(imageUrl)
          .dontTransform()
          .dontAnimate()
          .let {
            if (placeholder != null) it.placeholder(placeholder) else it
          }
          .let {
            if (fallback != null) it.fallback(fallback) else it
          }
          .let {
            if (transform != null) it.transform(transform) else it
          }
          .into(view)
      }
      // Returning false leaves Glide's normal failure handling, such as the error drawable, in
      // place.
      return false
    }

    override fun onResourceReady(resource: Drawable?,
                                 model: Any?,
                                 target: Target<Drawable>?,
                                 dataSource: DataSource?,
                                 isFirstResource: Boolean): Boolean {
      // False lets Glide set the drawable on the target as usual.
      return false
    }
  })
