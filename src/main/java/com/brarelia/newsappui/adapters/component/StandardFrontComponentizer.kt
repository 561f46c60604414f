/*
 * Maps each front-page NewsItem, with its optional loaded content, to a ComponentItem that pairs a
 * layout resource with the components bound into it. componentize picks one of three builders:
 * promos get the promo layout, Card items become a card with a nested sublist of media children
 * when card layout is asked for, and everything else gets a layout chosen from the lede flag, type
 * and cover art, filled by the overridable getFrontComponents. The one piece of shared state is
 * the id of the last clicked story. The click lambda writes it, and the selection lambda reads it
 * so a row can be shown as selected.
 */
package com.brarelia.newsappui.adapters.component

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.youtube.player.YouTubeApiServiceUtil
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeIntents
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.utils.NBCDateUtils
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.GalleryPageChangeListener
import com.brarelia.newsappui.adapters.GalleryPagerAdapter
import com.brarelia.newsappui.adapters.core.BasicListCollector
import com.brarelia.newsappui.busevents.ShowMediaItemEvent
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ActivityStarter
import com.brarelia.newsappui.utils.ShareUtils
import com.brarelia.newsappui.views.ShareableNewsItem

import java.util.Locale

/**
 * storyClick is called with a story's id from a news row, or with a card's tease URL from its
 * read-more action.
 */
open class StandardFrontComponentizer(private val storyClick:(String) -> Unit): FrontItemCollector.Componentizer {
  /**
   * These three are resolved once from D.I() when the instance is built, not on each componentize
   * call.
   */
  protected val context: Context = D.I().context
  private val crashManager: CrashManager = D.I().crashManager
  private val appConfig: ApplicationConfiguration = D.I().appConfig
  /**
   * The layouts are open so subclasses can restyle rows, while componentize itself stays final.
   */
  protected open val itemLayout = R.layout.cover_newsitem
  protected open val videoLayout = R.layout.cover_videoitem
  protected open val textOnlyLayout = R.layout.cover_textitem
  protected open val ledeLayout: Int = R.layout.cover_ledeitem
  protected open val promoLayout = R.layout.cover_promoitem
  protected open val galleryLayout = R.layout.cover_galleryitem
  /**
   * Pool sizes are keyed by the base layout ids, not by the open layout properties, so a subclass
   * that points itemLayout at another resource gets no pool entry for it here.
   */
  override fun getViewIdPoolSize() = mapOf(
      R.layout.cover_newsitem to 25,
      R.layout.cover_videoitem to 15,
      R.layout.cover_textitem to 5)

  /**
   * Rows whose id equals this value report themselves selected when their selection lambda runs.
   */
  private var currentSelectedStory: String? = null

  /**
   * The result has the form caption, camera icon, byline, then source. For caption "Storm", byline
   * "Staff" and source "Wire" it gives "Storm [camera] Staff / Wire". A null item gives an empty
   * span, so slideshows without cover art still get a caption.
   */
  private fun getImageCaption(item: NewsItem?): CharSequence {
    item ?: return SpannableString("")
    // The single space is the character that the ImageSpan draws over, covering range 0 to 1.
    val cameraIcon = SpannableString(" ")
    cameraIcon.setSpan(ImageSpan(context, R.drawable.card_android_camera),
        0, 1, 0)
    return TextUtils.concat(if (item.caption.isNullOrEmpty()) "" else "${item.caption} ",
        cameraIcon,
        StringBuilder().apply {
          if (!item.byline.isNullOrEmpty()) {
            append(" " + item.byline)
          }
          if (!item.sourceName.isNullOrEmpty()) {
            append(" / " + item.sourceName)
          }
        })
  }
  
  /**
   * The count appears only for non-empty slideshows, so a 12-item slideshow formats the template
   * with 12, and any other type yields "".
   */
  private fun getSlideshowSizeString(item: NewsItem, slideshowItems: List<*>): CharSequence =
      if (item.type == NewsItem.Type.Slideshow && slideshowItems.isNotEmpty()) {
        context.getString(R.string.slideshow_size_template, slideshowItems.size)
      } else {
        ""
      }

  private fun getVideoDurationString(item: NewsItem): String {
    // Live video shows the live label whatever its duration text says.
    if (item.type != NewsItem.Type.Video) return ""
    if (item.videoType == NewsItem.VideoType.Live) return context.resources.getString(R.string.live)
    val parts = item.videoDuration?.split(":")
    // A duration splits on ":" into at least three parts. The first part is dropped, the second is
    // kept as typed unless rounding the third carries a minute into it, so "00:03:07.6" shows as
    // "03:08" and "00:03:59.6" shows as "04:00". Anything with fewer parts shows nothing.
    return if (parts != null && parts.size > 2) {
      val seconds = Math.round(parts[2].toDouble())
      // Rounding 59.6 gives 60, which fails this test and takes the carry branch.
      if (seconds < 60) String.format(parts[1] + ":%02d", seconds)
      else String.format("%02d:%02d", parts[1].toLong() + seconds / 60, seconds % 60)
    } else {
      ""
    }
  }

  /**
   * A result of 0 means no overlay drawable. getFrontComponents only calls this for Video and
   * Slideshow.
   */
  private fun newsItemIconOverlay(item: NewsItem): Int {
    return when {
      item.type == NewsItem.Type.Video -> R.drawable.cover_video_button_overlay
      item.type == NewsItem.Type.Slideshow -> R.drawable.cover_slideshow_button_overlay
      else -> 0
    }
  }

  /**
   * Promo is tested first, so it wins over every other flag. A Card without useCardLayout falls
   * through to the news-row path.
   */
  final override fun componentize(newsItem: NewsItem, content: NewsItemContent?, isLede: Boolean, useCardLayout: Boolean): ComponentItem {
    return when {
      // A promo click opens the main activity, passing the promo's url under the "id" key.
      newsItem.type == NewsItem.Type.Promo -> frontPromoItemComponentItem(newsItem, promoLayout) {
        val extras = Bundle()
        extras.putString("id", newsItem.url)
        ActivityStarter.startMainActivity(it.context, extras)
      }
      newsItem.type == NewsItem.Type.Card && useCardLayout -> frontCardComponentItem(newsItem, content)
      else -> frontNewsItemComponentItem(newsItem, content,
          if (isLede && newsItem.type != NewsItem.Type.Card) ledeLayout else
            if (newsItem.type == NewsItem.Type.Video) videoLayout else
              if (newsItem.type == NewsItem.Type.Slideshow) galleryLayout else
                if (newsItem.coverArtUrl.isNullOrEmpty()) textOnlyLayout else itemLayout, isLede,
          { _ -> currentSelectedStory = newsItem.id
              storyClick(newsItem.id)
          }, { currentSelectedStory == newsItem.id }
      )
    }
  }

  fun frontCardComponentItem(newsItem: NewsItem, content: NewsItemContent?): ComponentItem {
    // A name of "staff" becomes "STAFF  |  ". A missing or empty name leaves no label, so the
    // colour span starts at 0.
    val authorLabel = newsItem.bylines?.firstOrNull()?.name
      ?.takeIf { it.isNotEmpty() }?.let{"$it  |  "}?.toUpperCase(Locale.US) ?: ""
  
    // Apply the accent color to the date that follows the author label
    val labelText = SpannableString(authorLabel + NBCDateUtils.getRelativeDateString(context,
        newsItem.published?.time ?: 0L, 0L, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_ABBREV_ALL, true).toString()
        .toUpperCase(Locale.US).replace(" ","\u00a0"))
    // The date is upper-cased and its spaces become non-breaking, so it wraps as one unit. A
    // missing publish time is passed as 0L.
    labelText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.breaking_dark)),
        authorLabel.length, labelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    
    // Each media entry adds at most one child to this list, which feeds the nested card sublist.
    val cardComponents = ArrayList<ComponentItem>()
    // A Twitter timeline entry below replaces both the text and the action, and the last timeline
    // in the list wins.
    var readMoreText = if (newsItem.properties?.teaseUrl.isNullOrEmpty()) "" else "READ MORE"
    var readMoreSelector: (View) -> Unit = {
      storyClick(newsItem.properties?.teaseUrl!!)
    }
    
    // Every child's click posts a ShowMediaItemEvent carrying the parent story id and the media
    // id.
    content?.mediaList?.forEach { media ->
      fun mediaItemClick(view: View) {
        D.I().eventBus.post(ShowMediaItemEvent(newsItem.id, media.id))
      }
      cardComponents.add(when {
        media.type == NewsItem.Type.Image ->
          cardImageItem(media.id, 0, getImageCaption(media), media.url, 0,
              R.layout.cover_cardimage,
              clicked = ::mediaItemClick
          )
        media.type == NewsItem.Type.Video -> cardVideoItem(
            media.id,
            0,
            media.title,
            getVideoDurationString(media),
            media.coverArtUrl,
            0,
            R.layout.cover_cardvideo,
            ::mediaItemClick
        )
        media.type == NewsItem.Type.Slideshow -> cardImageItem(
            media.id,
            0,
            getImageCaption(media.coverArt),
            media.coverArtUrl,
            0,
            R.layout.cover_cardslideshow,
            getSlideshowSizeString(media,
                media.mediaList ?: listOf<NewsItem>()),
            ::mediaItemClick)
        // YouTube needs a video id and an available YouTube service. Without them the entry falls
        // to the generic widget branch.
        media.type == NewsItem.Type.YouTube && media.properties?.id != null &&
          YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context) ==
          YouTubeInitializationResult.SUCCESS ->
          cardYoutubeItem(
            media.id,
            media.properties?.id!!,
            R.layout.cover_cardyoutube
          ) {
            ActivityStarter.startActivitySafely(it.context,
                YouTubeIntents.createPlayVideoIntentWithOptions(it.context, media.properties?.id!!, true, false)
            )
          }
	      // An unparsable tweet id is reported as nonfatal, and 0L is used so the card still
	      // builds.
	      media.type == NewsItem.Type.TweetEmbed && media.properties?.tweet_Id != null -> {
          cardTweetItem(media.id,
              try {
                media.properties!!.tweet_Id!!.toLong()
              } catch (e: Exception) {
                crashManager.reportNonfatal(e, "frontCardComponentItem:tweetId")
                0L
              },
              R.layout.cover_cardtweet
          )
        }
	      // The timeline adds its own child inside run, and return@forEach then leaves the lambda
	      // before the outer add runs, so it is added once.
	      media.type == NewsItem.Type.TwitterTimeline && media.properties != null -> {
          media.properties?.run {
            var properties = this
            cardComponents.add(ComponentItem(
                media.id.hashCode().toLong(),
                0L,
                R.layout.cover_cardtweetlist,
                TweetListComponent(properties = properties)
            ))
            readMoreText = "SEE MORE TWEETS"
	          readMoreSelector = {
              D.I().eventBus.post(ActivityStarter.StartBrowserEvent(
                  Uri.parse(if(properties.tweet_Url.isNullOrEmpty()) newsItem.id
                  else properties.tweet_Url)))
            }
          }
          return@forEach
        }
        else -> ComponentItem(
            media.id.hashCode().toLong(),
            0L,
            R.layout.cover_cardwidget,
            GenericWidgetComponent(media, newsItem.id)
        )
      })
    }

    // The item id is the hashCode of the story id, so equal story ids give equal item ids. Share
    // posts a ShareNewsItemEvent for the whole story.
    return ComponentItem(newsItem.id.hashCode().toLong(), 0L, R.layout.cover_carditem, listOf(
	      TextComponent(labelText, true, R.id.author_text),
        ImageComponent(newsItem.bylines?.firstOrNull()?.picture?.url, makeCircular = true, hideIfEmpty = true, id = R.id.author_image),
        TextComponent(newsItem.title, true, R.id.title),
	      WebTextComponent(content?.content),
        CardSublistComponent(ComponentAdapter(BasicListCollector(cardComponents))),
	      TextComponent(readMoreText, true, R.id.more),
	      ClickActionComponent(R.id.more, readMoreSelector),
        ClickActionComponent(R.id.share, {
          D.I().eventBus.post(ShareUtils.ShareNewsItemEvent(
              ShareableNewsItem(newsItem)))
        })
    ))
  }

  /**
   * Wraps getFrontComponents in one ComponentItem, using the same hashCode-based id as the card
   * path.
   */
  fun frontNewsItemComponentItem(newsItem: NewsItem, content: NewsItemContent?,
                                 layout: Int, isLede: Boolean,
                                 clickAction: (View) -> Unit, selection: () -> Boolean) =
      ComponentItem(newsItem.id.hashCode().toLong(), 0L, layout,
          getFrontComponents(newsItem, content, layout, isLede, clickAction, selection))
  
  /**
   * The action is registered on the call-to-action view and also on view id 0.
   */
  fun frontPromoItemComponentItem(newsItem: NewsItem, layout: Int, action: (View) -> Unit) =
      ComponentItem(newsItem.id.hashCode().toLong(), 0L, layout,
          listOf(
            TextComponent(newsItem.description?.toUpperCase(Locale.US) ?: "", true, R.id.promoview_description),
            TextComponent(newsItem.title),
            TextComponent(newsItem.callToAction ?: "", true, R.id.promoview_call_to_action),
            ImageComponent(newsItem.coverArtUrl, fadeIn = false),
            ClickActionComponent(R.id.promoview_call_to_action, action),
            ClickActionComponent(0, action)
          )
      )

  /**
   * Builds the shared row components. A missing summary falls back to the content HTML rendered as
   * text, and video duration and slideshow size come out empty for other types.
   */
  protected open fun getFrontComponents(
      newsItem: NewsItem, content: NewsItemContent?,
      layout: Int, isLede: Boolean,
      clickAction: (View) -> Unit, selection: () -> Boolean): ArrayList<Component<*>> {
    val galleryMedia = content?.mediaList?.filter { it.type == NewsItem.Type.Image } ?: listOf()
    val comps = arrayListOf<Component<*>>(
        TextComponent(newsItem.title),
        StyledTextComponent(getSectionForNewsItem(newsItem, isLede), true,
            getStyleForSectionTitle(newsItem, isLede),
            R.id.itemview_section_text),
        TextComponent(newsItem.summary ?: Html.fromHtml(content?.content
            ?: ""), true, R.id.itemview_summary),
        ImageComponent(newsItem.coverArtUrl),
        ClickActionComponent(0, clickAction),
        SelectionComponent(0, selection),
        TextComponent(getVideoDurationString(newsItem), true,
            R.id.itemview_videoduration),
        TextComponent(getSlideshowSizeString(newsItem, content?.mediaList
            ?: listOf<NewsItem>()), true,
            R.id.itemview_slideshowsize),
        TextComponent(
            if (newsItem.isBreaking) newsItem.breakingNewsHeadline?.toUpperCase(
                Locale.US) else "", true, R.id.itemview_breaking_text)
    )
    
    // The gallery pager is added only when the content holds at least one Image media entry.
    if (galleryMedia.isNotEmpty()) {
      comps.add(GalleryPagerComponent(
          pagerAdapter = GalleryPagerAdapter(newsItem, galleryMedia),
          pagerAdapterListener = GalleryPageChangeListener(newsItem, galleryMedia),
          pageMargin = context.resources.getDimensionPixelSize(R.dimen.gallery_margin))
      )
    }
    // Only Video and Slideshow rows get an icon overlay component.
    if (newsItem.type == NewsItem.Type.Video || newsItem.type == NewsItem.Type.Slideshow) {
      comps.add(DrawableComponent(newsItemIconOverlay(newsItem), R.id.itemview_icon_overlay))
    }
    
    return comps
  }

  /**
   * A lede or non-breaking item shows its section label. A breaking non-lede item shows its
   * breaking headline in the section slot. The last toUpperCase uses the default locale.
   */
  protected open fun getSectionForNewsItem(newsItem: NewsItem, isLede: Boolean): CharSequence? =
      (if (isLede || !newsItem.isBreaking) newsItem.sectionLabel else newsItem.breakingNewsHeadline?.toUpperCase(
          Locale.US))?.toUpperCase()

  /**
   * Three styles: white for a lede, breaking colour with the semibold weight for breaking items,
   * and the light accent otherwise.
   */
  protected open fun getStyleForSectionTitle(newsItem: NewsItem, isLede: Boolean): TextStyle =
      if (isLede) TextStyle(ContextCompat.getColor(context, android.R.color.white), 0)
      else if (newsItem.isBreaking) TextStyle(
          ContextCompat.getColor(context, R.color.breaking),
          context.resources.getInteger(R.integer.textstyle_semibold)) else
        TextStyle(ContextCompat.getColor(context, R.color.accent_light), 0)

  /**
   * Only Card and Slideshow report needing content. Other types still read content when it is
   * given, for the summary fallback and the image gallery.
   */
  override fun requiresContent(newsItem: NewsItem) : Boolean {
    return newsItem.type == NewsItem.Type.Card ||
        newsItem.type == NewsItem.Type.Slideshow
  }
}
