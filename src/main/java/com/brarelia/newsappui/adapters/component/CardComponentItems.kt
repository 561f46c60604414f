/*
 * Factory functions that build ComponentItem cards for tweets, images, videos and YouTube clips.
 * Each one uses the hash of the string id as the item's long id. Each passes a list of components
 * that fill and wire one card's views, and the ClickActionComponent in that list sends taps to the
 * given callback.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import androidx.annotation.DrawableRes
import com.brarelia.newsappui.R

fun cardTweetItem(id: String, tweetId: Long, viewType: Int) = ComponentItem(id.hashCode().toLong(), 0L, viewType, TweetComponent(tweetId = tweetId))

/**
 * slideshowSize defaults to an empty string, and its text is aimed at the itemview_slideshowsize
 * view; noImageRes goes to the image component along with the url.
 */
fun cardImageItem(id: String, viewType: Int, imageCaption: CharSequence, imageUrl: String?, @DrawableRes noImageRes: Int, slideshowViewType: Int, slideshowSize: CharSequence = "", clicked: ((View)->Unit)): ComponentItem {
    return ComponentItem(id.hashCode().toLong(), viewType.toLong(), slideshowViewType, listOf(
            TextComponent(imageCaption),
            ImageComponent(imageUrl, noImageRes),
            TextComponent(slideshowSize, true, R.id.itemview_slideshowsize),
            ClickActionComponent(click = clicked)))
}

fun cardVideoItem(id: String, viewType: Int, title: String?, videoDuration: String, imageUrl: String?, @DrawableRes noImageRes: Int, videoViewType: Int, clicked: ((View)->Unit)): ComponentItem {
    return ComponentItem(id.hashCode().toLong(), viewType.toLong(), videoViewType, listOf(
            TextComponent(title),
            TextComponent(videoDuration, true, R.id.itemview_videoduration),
            ImageComponent(imageUrl, noImageRes),
            ClickActionComponent(click = clicked)
    ))
}

/**
 * Like the tweet card and unlike the image and video cards, this passes 0L as the second argument;
 * it overlays the video button drawable on itemview_icon_overlay.
 */
fun cardYoutubeItem(id: String, youtubeVideoId: String, viewType: Int, clicked: ((View) -> Unit)): ComponentItem {
    return ComponentItem(id.hashCode().toLong(), 0L, viewType, listOf(
            YouTubeComponent(youtubeVideoId = youtubeVideoId),
            DrawableComponent(R.drawable.cover_video_button_overlay, viewId = R.id.itemview_icon_overlay),
            ClickActionComponent(click = clicked)
    ))
}
