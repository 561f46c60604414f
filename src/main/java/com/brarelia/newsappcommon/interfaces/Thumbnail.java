/*
 * Declares what an image holder offers: its scale type, image content set from a resource, bitmap
 * or drawable, the view behind it, loading from a URL, and clearing.
 */
package com.brarelia.newsappcommon.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.brarelia.newsappcommon.images.NBCImageLoader;

public interface Thumbnail {
    void setScaleType(ImageView.ScaleType scaleType);
    ImageView.ScaleType getScaleType();
    void setImageResource(int resId);
    void setImageBitmap(Bitmap bm);
    Drawable getDrawable();
    void setDrawable(Drawable drawable);
    void setView(View view);
    View getView();
    /**
     * The loader options are passed along with the URL; how and when the image appears is left to
     * each implementation.
     */
    void setThumbnailImage(String url, NBCImageLoader.ImageLoaderOptions opts);
    void clear();
}
