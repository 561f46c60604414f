package com.brarelia.newsappcommon.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class CircleBitmapTransform : BitmapTransformation() {
  /**
   * The whole bitmap is cropped; the requested width and height are ignored.
   */
  override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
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

/**
 * The largest centered circle of [source]: a square bitmap of the shorter side, transparent
 * outside the circle. The source is not changed or recycled.
 */
internal fun getCircleCroppedBitmap(source: Bitmap): Bitmap {
  val size = minOf(source.width, source.height).coerceAtLeast(1)
  val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
  val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
    // Centers the source in the square, so the longer side is cropped evenly on both ends.
    setLocalMatrix(Matrix().apply {
      setTranslate((size - source.width) / 2f, (size - source.height) / 2f)
    })
  }
  val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { this.shader = shader }
  val radius = size / 2f
  Canvas(output).drawCircle(radius, radius, radius, paint)
  return output
}
