package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.brarelia.newsappcommon.image.GlideRequests;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Written by hand for this build in place of the class Glide's annotation processor generates (the
 * processor does not run here): GeneratedAppGlideModuleImpl hands it to Glide, so the request
 * managers Glide makes are the app's GlideRequests.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    return new GlideRequests(glide, lifecycle, treeNode, context);
  }
}
