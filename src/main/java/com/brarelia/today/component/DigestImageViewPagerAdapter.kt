package com.brarelia.today.component

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.image.AIMSUrl
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappui.views.NBCResizableTextView
import com.brarelia.today.injection.D

/**
 * Pages one ImageView per mediaList entry. Every entry must be a NewsItemResponse.Entry, or the
 * casts here throw ClassCastException.
 */
class DigestImageViewPagerAdapter(context: Context, val mediaList: List<*>, val digestImageCopyright: NBCResizableTextView) : PagerAdapter() {
    private val TAG = "DigestImageViewPagerAdapter"
    private val MEDIAITEM_IMAGEVIEW_ID = 99

    private val context: Context
    private val analytics: AnalyticsEventTracker

    init {
        this.context = context
        this.analytics = D.I().eventTracker
    }

    override fun getCount(): Int = mediaList.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so identity is the match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Get a reference to the ViewPager container itself and set the OnPageChangeListener
        val parent = container as ViewPager
        // Runs on every instantiated page and replaces any listener set before, so only the latest
        // one is active.
        parent.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val entry = mediaList[position] as NewsItemResponse.Entry
                val currentCopyright: String = entry.source?.sourceName ?: ""
                digestImageCopyright.text = currentCopyright
            }
            override fun onPageSelected(position: Int) {
                // Catch any analytics event here too.
                analytics.trackActionDigestImageSwipe(position + 1)
            }
        })

        // First create an ImageView and set the parameters.
        val imageView = ImageView(context)
        // Fixed id so destroyItem can find the ImageView again with findViewById, which matches
        // the view itself.
        imageView.id = MEDIAITEM_IMAGEVIEW_ID
        imageView.adjustViewBounds = false
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        imageView.layoutParams = lp
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        // This actually loads the image data into the imageView.
        fetchAndInsertDigestImage(mediaList[position] as NewsItemResponse.Entry, imageView)

        // Add it to the container, the viewPager.
        container.addView(imageView, lp)

        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view: View = `object` as View
        val imageView: ImageView = view.findViewById(MEDIAITEM_IMAGEVIEW_ID)
        // Cancels the Glide request and frees its resources for this page.
        Glide.with(imageView).clear(imageView)
        container.removeView(view)
    }

    /**
     * For the given image data, limit the imageView to the size of the display, request an
     * image no larger than those limits and insert it into the given imageView with Glide.
     */
    fun fetchAndInsertDigestImage(mediaListItem: NewsItemResponse.Entry, imageView: ImageView) {
        // Get the size of the display
        val landscape = imageView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val windowManager = imageView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // getSize reports the current orientation, so landscape swaps x and y. The width cap is
        // always the shorter side, e.g. 1920x1080 in landscape gives max width 1080 and max height
        // 1920.
        imageView.maxWidth = if (landscape) point.y else point.x
        imageView.maxHeight = if (landscape) point.x else point.y

        // Set the image width to whichever is smaller
        val imageWidth = (if (mediaListItem.width < imageView.maxWidth) mediaListItem.width else imageView.maxWidth)
        val imageHeight = (if (mediaListItem.height < imageView.maxHeight) mediaListItem.height else imageView.maxHeight)

        // Make sure we can scale any image to fit the center of the view.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // Now load the actual image into this ImageView with Glide.
        val url = AIMSUrl(mediaListItem.url, imageWidth, imageHeight).text
        Glide.with(imageView)
                .load(url)
                .into(imageView)
    }
}
