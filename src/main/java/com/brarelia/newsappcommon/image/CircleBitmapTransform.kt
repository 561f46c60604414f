package com.brarelia.newsappcommon.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CircleBitmapTransform : BitmapTransformation() {
  /**
   * The whole bitmap is cropped; the requested width and height are ignored.
   */
  override fun transform(pool: BitmapPool, toTransform: Bitmap, i: Int, i1: Int): Bitmap {
    return getCircleCroppedBitmap(toTransform)
  }

  /**
   * The fixed ID keys the disk cache, so circle-cropped results are cached apart from other
   * transforms.
   */
  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    messageDigest.update(id)
  }

  private val id = "com.brarelia.newsappcommon.image.AIMSUrlLoader.CircleBitmapTransform".encodeToByteArray()
}
