/*
 * Loads an image URL into an ImageView through either glideAIMSRequest or plain Glide, with
 * placeholder, fallback, optional circle transform, cross-fade and foreground drawable. onBind
 * only decides visibility directly. The load is posted to a Handler on the binding thread's
 * looper, so it runs after onBind returns. Any exception inside that posted work is reported as
 * nonfatal rather than thrown. onUnbind clears the view through Glide.
 */
package com.brarelia.newsappui.adapters.component

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarelia.newsappcommon.image.CircleBitmapTransform
import com.brarelia.newsappcommon.image.glideAIMSRequest
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

open class ImageComponent constructor(
  private val imageUrl: String?,
  @DrawableRes private val placeholder: Int = R.drawable.image_placeholder_primary,
  @DrawableRes private val fallback: Int = R.drawable.fallback_image,
  private val hideIfEmpty: Boolean = false,
  private val useAIMS: Boolean = true,
  private val makeCircular: Boolean = false,
  private val foreground: Int = 0,
  private val fadeIn: Boolean = true,
  @IdRes id: Int = R.id.itemview_icon
) : Component<ImageView>(id, ImageView::class.java) {

  /**
   * Created on first use with the calling thread's looper; the !! throws if that thread has no
   * looper.
   */
  private val handler by lazy { Handler(Looper.myLooper()!!) }

  override fun onBind(view: ImageView) {
    // With hideIfEmpty, both null and "" count as empty.
    view.maybeHide(hideIfEmpty && (imageUrl == null || imageUrl.isEmpty()))
    handler.post {
      try {
        (if (useAIMS) {
          glideAIMSRequest(view, imageUrl, placeholder, fallback, if (makeCircular) CircleBitmapTransform() else null)
        } else {
          // This path applies no transform, so makeCircular has no effect when useAIMS is false.
          Glide.with(view)
            .load(imageUrl)
            .dontTransform()
            .placeholder(placeholder)
            .error(fallback)
        })
          // Cross-fades the loaded image in unless fadeIn is false.
          .let { if (fadeIn) it.transition(DrawableTransitionOptions.withCrossFade()) else it }
          .into(view)
        // 0 means no foreground; View.foreground needs API 23 (M) or later.
        if (foreground != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          view.foreground = view.resources.getDrawable(foreground)
        }
      } catch (e: Exception) {
        D.I().crashManager.reportNonfatal(e, "ImageComponent:onBind")
      }
    }
  }

  override fun onUnbind(view: ImageView) {
    Glide.with(view)
      .clear(view)
  }

}
