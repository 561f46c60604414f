/*
 * Adapts a plain ImageView to the Thumbnail interface so tiles and the image loader can work
 * through one type. setView must be given an ImageView first; until then every setter does nothing
 * and every getter returns null.
 */
package com.brarelia.newsappcommon.views;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;

public class ImageViewThumbnail implements Thumbnail{

    private ImageView view;

    @Override
    public void setThumbnailImage(String imageURL, NBCImageLoader.ImageLoaderOptions options){
        if (view != null) {
            // The loader is given this wrapper, not the ImageView itself, and nothing is requested
            // while no view is set.
            NBCImageLoader.getInstance().displayImage(imageURL, this, options);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setView(View view) {
        // A null or non-ImageView argument is ignored and keeps any view set earlier, so passing
        // another widget never clears the wrapper.
        if(view != null && view instanceof ImageView) {
            this.view = (ImageView)view;
        }
    }

    @Override
    public void clear() {
        if(view != null) {
            view.setImageDrawable(null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if(view != null) {
            view.setImageResource(resId);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if(view != null) {
            view.setImageBitmap(bm);
        }
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if(view != null) {
            view.setScaleType(scaleType);
        }
    }

    @Override
    public Drawable getDrawable() {
        if(view != null) {
            return view.getDrawable();
        }
        return null;
    }

    @Override
    public void setDrawable(Drawable drawable) {

        if(view != null) {
            view.setImageDrawable(drawable);
        }

    }

    @Override
    public ImageView.ScaleType getScaleType() {
        if(view != null) {
            return view.getScaleType();
        }
        return null;
    }
}
