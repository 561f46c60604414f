/*
 * Supplies one ViewPager page per entry in photoItems: it inflates an image page, loads the
 * entry's url into it, and opens the slideshow at that position on tap. instantiateItem adds the
 * page to the container and returns the view itself as the page key. That is why isViewFromObject
 * compares the view with the key by equality and destroyItem removes the key cast to a View.
 */
package com.brarelia.newsappui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.brarelia.newsappcommon.image.glideAIMSRequest
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.utils.ActivityStarter

class GalleryPagerAdapter(private val slideshowItem: NewsItem, private val photoItems: List<*>) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return photoItems.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Each entry must be a NewsItem, since any other element type fails this cast.
        val imageInfo = photoItems[position] as NewsItem
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_gallery, container, false)

        view.setOnClickListener {
            ActivityStarter.startSlideShow(container.context, slideshowItem.id, position)
        }

        val imageView = view.findViewById<View>(R.id.gallery_imageview) as ImageView
        glideAIMSRequest(imageView, imageInfo.url).into(imageView)
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
