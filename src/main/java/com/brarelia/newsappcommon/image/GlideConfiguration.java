/*
 * Configures Glide for the whole app through this annotated AppGlideModule. Images cache on disk,
 * preferring external storage, and decode by default in RGB_565. AIMSUrl models load to
 * InputStreams through AIMSUrlLoader.Factory. Manifest parsing is off, so Glide does not look for
 * modules declared in the manifest. The nested TLSFactory builds OkHttp-backed URL loaders that
 * share one lazily created OkHttpClient using TLSSocketFactory.
 */
package com.brarelia.newsappcommon.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.brarelia.newsappcommon.network.TLSSocketFactory;

import java.io.InputStream;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.OkHttpClient;

@com.bumptech.glide.annotation.GlideModule
public class GlideConfiguration extends AppGlideModule {

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    builder.setDiskCache(
        new ExternalPreferredCacheDiskCacheFactory(context));

    // RGB_565 uses two bytes per pixel instead of four, e.g. a 1000x1000 image takes about 2 MB
    // rather than 4 MB; Glide prefers it only where the image allows.
    builder.setDefaultRequestOptions(
        new RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565));
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    super.registerComponents(context, glide, registry);

    // append places this loader after any already registered for the same model and data types.
    registry.append(AIMSUrl.class, InputStream.class, new AIMSUrlLoader.Factory());
  }

  static class TLSFactory implements ModelLoaderFactory {
    private final Call.Factory client;

    /**
     * Shared by every TLSFactory made with the no-argument constructor; volatile so the
     * double-checked initialization below publishes a fully built client to other threads.
     */
    private static volatile Call.Factory internalClient;

    TLSFactory() throws Exception {
      this(getInternalClient());
    }

    TLSFactory(Call.Factory client) {
      this.client = client;
    }

    /**
     * The unlocked null check skips locking once the client exists, and the recheck inside the
     * lock keeps two threads from each building one; SneakyThrows lets TLSSocketFactory
     * construction exceptions escape without a throws clause.
     */
    @SneakyThrows
    private static Call.Factory getInternalClient() {
      if (internalClient == null) {
        synchronized (OkHttpUrlLoader.Factory.class) {
          if (internalClient == null) {
            internalClient =
                new OkHttpClient.Builder().sslSocketFactory(new TLSSocketFactory())
                    .build();
          }
        }
      }
      return internalClient;
    }

    @NonNull
    @Override
    public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      // Each call wraps the same client in a new loader.
      return new OkHttpUrlLoader(client);
    }

    @Override
    public void teardown() {
      // Do nothing, this instance doesn't own the client.
    }
  }

}
