/*
 * A RequestManager subclass that hands out GlideRequest builders, so loads started from it chain
 * in that type, and that stores its options as GlideOptions. as constructs a GlideRequest
 * directly. The casts in asBitmap, asDrawable and load hold because the superclass builds those
 * requests through as.
 */
package com.brarelia.newsappcommon.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestManager} that hands out {@link GlideRequest} builders and keeps its
 * request options as {@link GlideOptions}.
 *
 * @see RequestManager
 */
@SuppressWarnings({"unused"})
public class GlideRequests extends RequestManager {
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  public GlideRequest as(@NonNull Class resourceClass) {
    // Raw types match the signature being overridden; resourceClass becomes the transcode type,
    // e.g. Bitmap.class for asBitmap.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  public GlideRequest asBitmap() {
    return (GlideRequest) super.asBitmap();
  }

  @NonNull
  @Override
  public GlideRequest asDrawable() {
    return (GlideRequest) super.asDrawable();
  }

  @Override
  public GlideRequest load(String string) {
    return (GlideRequest) super.load(string);
  }

  @Override
  public GlideRequest load(Object model) {
    return (GlideRequest) super.load(model);
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
    // A plain RequestOptions is copied into a new GlideOptions through apply, and a GlideOptions
    // is kept as it is, so the stored options are always of type GlideOptions.
    super.setRequestOptions(requestOptions instanceof GlideOptions ? requestOptions : new GlideOptions().apply(requestOptions));
  }
}
