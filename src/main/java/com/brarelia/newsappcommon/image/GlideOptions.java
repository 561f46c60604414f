/*
 * Narrows the return type of RequestOptions builder methods to GlideOptions, so chained calls keep
 * this subclass type. Each override delegates to RequestOptions and casts the result. The cast
 * relies on the superclass returning either this instance or a clone of it, and a clone keeps the
 * runtime class. GlideRequests.setRequestOptions converts plain RequestOptions into this type.
 */
package com.brarelia.newsappcommon.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose builder methods return {@code GlideOptions}.
 *
 * @see RequestOptions
 */
@SuppressWarnings("unused")
public final class GlideOptions extends RequestOptions implements Cloneable {

  @Override
  public GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
    // Copies the other options' set values onto these; the cast back lets the chain continue with
    // GlideOptions methods.
    return (GlideOptions) super.apply(other);
  }

  @Override
  public GlideOptions autoClone() {
    // Makes later builder calls work on a clone instead of modifying a locked instance; the clone
    // is still a GlideOptions.
    return (GlideOptions) super.autoClone();
  }

  @Override
  public GlideOptions clone() {
    // Object.clone keeps the runtime class, which is why this cast succeeds.
    return (GlideOptions) super.clone();
  }

  @NonNull
  @Override
  public GlideOptions decode(@NonNull Class<?> resourceClass) {
    return (GlideOptions) super.decode(resourceClass);
  }

  @NonNull
  @Override
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @NonNull
  @Override
  public GlideOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideOptions) super.downsample(downsampleStrategy);
  }

  @NonNull
  @Override
  public GlideOptions error(int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  public GlideOptions fallback(int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @NonNull
  @Override
  public GlideOptions format(@NonNull DecodeFormat format) {
    // Sets the decode format for this request only, e.g. ARGB_8888 to override the app-wide
    // RGB_565 default.
    return (GlideOptions) super.format(format);
  }

  @Override
  public GlideOptions lock() {
    // Once locked, these options are shared and further changes are rejected unless autoClone was
    // requested.
    return (GlideOptions) super.lock();
  }

  @NonNull
  @Override
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @NonNull
  @Override
  public GlideOptions override(int width, int height) {
    // Requests an exact size in pixels, e.g. override(300, 200) loads at 300 by 200 instead of the
    // target view's size.
    return (GlideOptions) super.override(width, height);
  }

  @Override
  public GlideOptions placeholder(int resourceId) {
    return (GlideOptions) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @NonNull
  @Override
  public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y y) {
    // The type parameter ties the value type to the Option's declared type, so a mismatched value
    // fails to compile.
    return (GlideOptions) super.set(option, y);
  }

  @NonNull
  @Override
  public GlideOptions signature(@NonNull Key signature) {
    return (GlideOptions) super.signature(signature);
  }

  @Override
  public GlideOptions sizeMultiplier(float sizeMultiplier) {
    // Scales the target size; Glide accepts values from 0 to 1, e.g. 0.5 on a 400 by 300 target
    // loads at 200 by 150.
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
    return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @Override
  public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    // Applies a single bitmap transformation and replaces any earlier one.
    return (GlideOptions) super.transform(transformation);
  }

  @NonNull
  @Override
  public GlideOptions useAnimationPool(boolean useAnimationPool) {
    return (GlideOptions) super.useAnimationPool(useAnimationPool);
  }
}
