/*
 * Wraps Glide's RequestBuilder so every chained call on a load request returns GlideRequest rather
 * than the base builder, keeping the fluent chain typed to this class. Each override delegates to
 * RequestBuilder and casts the returned builder back. The cast relies on the superclass returning
 * this builder or a clone of it, which keeps the runtime class. GlideRequests.as creates instances
 * through the package-private constructor, and GlideRequests routes its as, asBitmap, asDrawable
 * and load calls to this type.
 */
package com.brarelia.newsappcommon.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * A request builder that be used with the {@link GlideRequests} generated API.
 * <p>
 * Options are carried over from the {@link GlideRequests} and new options can be applied using the {@code apply} methods in this class or the
 * {@link com.bumptech.glide.request.RequestOptions} class.
 *
 * @param <TranscodeType> The type of resource that will be delivered to the {@link com.bumptech.glide.request.target.Target}.
 * @see GlideRequests
 */
@SuppressWarnings({"unused", "NullableProblems"})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  // Package-private, so code outside this package gets builders from GlideRequests instead of
  // constructing them.
  GlideRequest(Glide glide, RequestManager requestManager,
               Class<TranscodeType> transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
    // Adds to the listeners already set, whereas listener replaces them all with the one given.
    return (GlideRequest<TranscodeType>) super.addListener(listener);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
    // Merges the given options into this builder's options; values set in requestOptions take
    // precedence.
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @Override
  public GlideRequest<TranscodeType> clone() {
    // Copies the builder with its options, so two loads can start from a common setup and then
    // diverge.
    return (GlideRequest<TranscodeType>) super.clone();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> aClass) {
    return (GlideRequest<TranscodeType>) super.decode(aClass);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    // Chooses what gets written to disk, e.g. source data, transformed result, both or nothing.
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    // Turns off the cross-fade or other transition, so the image appears as soon as it loads.
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
    return (GlideRequest<TranscodeType>) super.downsample(downsampleStrategy);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> error(int resourceId) {
    // error shows this resource when the load fails, fallback when the model is null, and
    // placeholder while loading.
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> fallback(int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
    return (GlideRequest<TranscodeType>) super.listener(listener);
  }

  @Override
  public GlideRequest<TranscodeType> load(String string) {
    // Sets a URL or path string as the model to load.
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  public GlideRequest<TranscodeType> load(Object model) {
    // Glide picks the loader by the model's class, so passing an AIMSUrl uses AIMSUrlLoader as
    // registered in GlideConfiguration.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> lock() {
    return (GlideRequest<TranscodeType>) super.lock();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Exact size in pixels, e.g. override(300, 200), instead of waiting for the target view's
    // measured size.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @Override
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> signature(@NonNull Key key) {
    return (GlideRequest<TranscodeType>) super.signature(key);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float v) {
    // Values from 0 to 1 scale the target size, e.g. 0.25 turns a 800 by 600 target into 200 by
    // 150.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(v);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean b) {
    // true skips the in-memory cache for this load, while the disk cache still follows
    // diskCacheStrategy.
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(b);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> timeout(int i) {
    // Network read and write timeout in milliseconds, e.g. timeout(5000) gives up after five
    // seconds.
    return (GlideRequest<TranscodeType>) super.timeout(i);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    // Applies this bitmap transformation in place of any earlier one.
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @NonNull
  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean b) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(b);
  }
}
