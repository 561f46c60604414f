/*
 * Shows the "digest" feed as a full-screen, vertically paging list of cards, and switches the host
 * activity to fullscreen while visible. setupDigest must run before populateDigestCards, because
 * the loader reads the lateinit digestRecyclerView and its layout manager. populateDigestCards
 * loads the feed's stories, fetches each story's content, merges both into ordered maps, and
 * flattens them into cardsToRender, optionally inserting an ad. It then creates or notifies
 * DigestAdapter. The scroll listener reads cardsToRender, cardCollector and numDigestCards to
 * drive the card counter, analytics and the intro sunrise animation.
 */
package com.brarelia.today.fragments

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.PageName
import com.brarelia.newsappcommon.image.AIMSUrl
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.storables.NewsItemContent
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.activities.NBCActivity
import com.brarelia.newsappui.adapters.component.AdComponent
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ActivityStarter
import com.brarelia.newsappui.views.NBCResizableTextView
import com.brarelia.today.R
import com.brarelia.today.component.DigestAdapter
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.Locale

class DigestFragment(args: Bundle = Bundle()) : RevealFragment(args) {
  private val analytics: AnalyticsEventTracker = D.I().eventTracker
  /**
   * Zero-based index of the current story within cardCollector, so content and ad rows are not
   * counted.
   */
  private var displayedCardNumber = 0
  /**
   * Adapter position of the first visible row as of the last idle scroll; kept unchanged when the
   * layout manager reports -1.
   */
  var digestPosition: Int = 0
  /**
   * Flattened rows handed to DigestAdapter, each a NewsItem, a NewsItemContent or an AdComponent.
   * populateDigestCards clears and refills this same list and then only notifies an existing
   * adapter.
   */
  internal var cardsToRender = ArrayList<Any>()
  /**
   * Stories keyed by id in insertion order, so repeated onNext calls cannot add duplicates.
   */
  internal var cardCollector = LinkedHashMap<String, NewsItem>()
  /**
   * Contents keyed by content id but looked up by story id, so a content is only paired with a
   * story whose id equals it.
   */
  internal var contentCollector = LinkedHashMap<String, NewsItemContent>()
  private val modelStore = D.I().legacyModelStore
  internal val prefs: SharedPreferences = D.I().sharedPreferences
  lateinit var digestRecyclerView: RecyclerView
  /**
   * Count of stories the feed returned, not rendered rows; the counter shows this minus two and
   * the outro event reports it whole.
   */
  internal var numDigestCards: Int = 0
  /**
   * Position at the end of the previous scroll-state change, used to skip restarting the animation
   * while staying on the intro.
   */
  var lastDigestPosition: Int = 0
  lateinit var cardNumberView: NBCResizableTextView


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = super.onCreateView(inflater, container, savedInstanceState)
    (activity as NBCActivity).setFullscreenState(true)
    setupDigest()
    populateDigestCards()
    return view
  }

  override fun getLayout(): Int {
    return R.layout.digest_fragment
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    // Captured before super because the configuration change re-lays out the list. It is restored
    // after 500 ms so the new layout has settled.
    val digestPosition = (digestRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    super.onConfigurationChanged(newConfig)
    digestRecyclerView.postDelayed({ (digestRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(digestPosition, 0)}, 500)
    val display = (context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay
    val size = Point()
    display?.getSize(size)
    // Swaps the stored reveal coordinates to follow the axis swap of a rotation, defaulting to the
    // display size. For example, X=100, Y=800 becomes X=800, Y=100.
    val revealX = args.getInt("REVEAL_X", size.x)
    val revealY = args.getInt("REVEAL_Y", size.y)
    args.putInt("REVEAL_Y", revealX)
    args.putInt("REVEAL_X", revealY)
  }

  override fun onHiddenChanged(hidden: Boolean) {
    val activity = activity as NBCActivity
    // While hidden the activity follows the current configuration; when shown again fullscreen is
    // forced back on.
    if (hidden) {
      activity.setFullscreenState(resources.configuration)
    } else {
      activity.setFullscreenState(true)
    }
    super.onHiddenChanged(hidden)
  }

  fun onEventMainThread(event: FeedsService.Event.OnSectionChanged) {
    // Lowercasing with a fixed locale keeps the comparison with "digest" independent of the
    // device's default locale.
    val feedId = event.feedResult.feed.id.lowercase(Locale.US)
    if (feedId == "digest") {
      populateDigestCards()
    }
  }

  override fun destroyFragment() {
    (activity as NBCActivity).setFullscreenState(resources.configuration)
    // Clears the saved position so the next open does not jump to an old card.
    prefs.edit().putInt(prefKeyDigestPosition, 0).apply()
    super.destroyFragment()
  }

  fun populateDigestCards() {
    // Saved before reloading so notifyDataSetChanged does not lose the scroll position; restored
    // in onCompleted.
    val lastLayoutManagerState = digestRecyclerView.layoutManager!!.onSaveInstanceState()
    cardCollector.clear()
    contentCollector.clear()
    untilDestroy(modelStore.storiesForSectionidWithFeedIfExists("digest", HashSet())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(ReportErrorObserver("DigestFragment:populateDigestCards") { pair: Pair<Feed?, List<NewsItem>> ->
        untilDestroy(Observable.from(pair.second).observeOn(AndroidSchedulers.mainThread())
          .flatMap {
            // Contents may arrive in any order; the display order comes from cardCollector, not
            // from arrival.
            modelStore.getContent(it.id).observeOn(AndroidSchedulers.mainThread())
          }
          .subscribe(object : ReportErrorObserver<NewsItemContent?>("DigestFragment:populateDigestCards") {
            override fun onNext(content: NewsItemContent?) {
              // This may be called more than once on the same cards, so we need to use a LinkedHashMap to enforce uniqueness
              (pair.second).forEach {
                // Re-putting an existing key does not move it, so order stays that of pair.second.
                cardCollector.put(it.id, it)
              }
              if (content != null) {
                // A null content is skipped and its story still renders alone.
                contentCollector.put(content.id, content)
              }
            }

            override fun onCompleted() {
              // Runs once every content fetch has finished; with no stories the stream completes
              // at once and cardsToRender ends up empty.
              numDigestCards = pair.second.size
              cardsToRender.clear()
              // Each story is followed by its content only when that content has media. Example: A
              // (media) and B (none) give [A, A-content, B].
              for (card in cardCollector.values) {
                cardsToRender.add(card)
                contentCollector[card.id]?.let {
                  if (!it.mediaList.isNullOrEmpty()) {
                    it.mediaList?.forEach {
                      // Entries with an empty url are skipped; the rest are prefetched at a
                      // display-bounded size.
                      if (it.url != "") {
                        context?.let {
                          context -> fetchOptimizedDigestImage(context, it)
                        }
                      }
                    }
                    cardsToRender.add(it)
                  }
                }
              }

              val adInfo = pair.first?.adInfo
              if (adInfo != null && prefs.getBoolean(resources.getString(R.string.pref_key_show_digest_ad), false)) {
                // Places the ad three rows from the end: with 5 rows it goes at index 2, and with
                // 2 rows max clamps it to index 0.
                val insertIndex = Math.max(0, cardsToRender.size - 3)
                cardsToRender.add(insertIndex, AdComponent("tabletportraitboxflex", adInfo, R.id.inline_ad_view_container))
              }

              val adapter = digestRecyclerView.adapter
              // The first load creates the adapter; later reloads reuse it.
              if (adapter == null) {
                digestRecyclerView.adapter = DigestAdapter(cardsToRender, context)
              } else {
                adapter.notifyDataSetChanged()
              }
              // Restored before the saved-preference scroll so a saved position takes precedence.
              lastLayoutManagerState?.let { digestRecyclerView.layoutManager!!.onRestoreInstanceState(it) }
              // A saved position above 0 is applied once and then cleared.
              if (prefs.getInt(prefKeyDigestPosition, 0) > 0) {
                (digestRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(prefs.getInt(prefKeyDigestPosition, 0), 0)
                prefs.edit().putInt(prefKeyDigestPosition, 0).apply()
              }
              D.I().sharedPreferences.edit().putBoolean("shouldLaunchDigest", false).apply()
            }
          }))
      }))
  }

  fun setupDigest() {
    digestRecyclerView = revealView.findViewById(R.id.digestRecyclerView)
    digestRecyclerView.layoutManager = LinearLayoutManager(activity).apply { orientation = LinearLayoutManager.VERTICAL}
    VerticalOverScrollBounceEffectDecorator(object : IOverScrollDecoratorAdapter {
      override fun getView(): View {
        return digestRecyclerView
      }

      // Top overscroll is reported only when the first fully visible position is neither 0 nor 1
      // and the list cannot scroll up; -1, meaning no fully visible row, passes the position
      // checks.
      override fun isInAbsoluteStart(): Boolean {
        val layoutManager: LinearLayoutManager = digestRecyclerView.layoutManager as LinearLayoutManager
        val firstItemVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
        return (firstItemVisible != 1) && (firstItemVisible != 0) && !digestRecyclerView.canScrollVertically(-1)
      }

      // Bottom overscroll is reported whenever the list cannot scroll further down.
      override fun isInAbsoluteEnd(): Boolean {
        return !digestRecyclerView.canScrollVertically(1)
      }
    }).setOverScrollUpdateListener({ _, state, offset ->
      val ctx = context
      if (ctx != null) {
        val isPortrait = ctx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
        val display = (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        // Picks the display's long side in either orientation. Example: 1080x1920 gives 1920, so
        // the close threshold is 1920/14 = 137 px.
        val height = if (isPortrait) size.y else size.x
        // Closes only when the bounce-back offset passes the threshold and no close is already in
        // progress, so one pull closes once.
        if (state == IOverScrollState.STATE_BOUNCE_BACK && Math.abs(offset) > height / 14 && !isDestroying) {
          destroyFragment()
          analytics.trackDigestAction(AnalyticsAction.DIGEST_COMPLETE)
        }
      }
    })

    cardNumberView = revealView.findViewById(R.id.cardNumberView)

    digestRecyclerView.background = ContextCompat.getDrawable(requireContext(), R.drawable.background_gradient)
    digestRecyclerView.layoutParams = RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT,
      RelativeLayout.LayoutParams.MATCH_PARENT
    )
    digestRecyclerView.setHasFixedSize(true)
    // Snaps to one row per fling so each card behaves like a page.
    PagerSnapHelper().attachToRecyclerView(digestRecyclerView)
    val exitButton = revealView.findViewById<ImageButton>(R.id.exitDigestButton)
    exitButton.setOnClickListener {
      destroyFragment()
      analytics.trackDigestAction(AnalyticsAction.DIGEST_CLOSE)
    }
    digestRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstItemVisible = layoutManager.findFirstVisibleItemPosition()
        // Scrolling down from row 0 hides the intro's sunrise view; the cast requires row 0 to be
        // a SunriseViewHolder.
        if (dy > 0 && firstItemVisible == 0) {
          (recyclerView.findViewHolderForAdapterPosition(firstItemVisible) as DigestAdapter.SunriseViewHolder).todaySunrise.visibility = View.INVISIBLE
        }
      }

      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // With nothing rendered there is no position to track or report.
        if (cardsToRender.size == 0) {
          return
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          val layoutManager = recyclerView.layoutManager as LinearLayoutManager
          val newPosition = layoutManager.findFirstVisibleItemPosition()
          if (newPosition != -1) {
            digestPosition = newPosition
          }
          // Only story rows between the first and last row get a counter and a story analytics
          // event.
          if (digestPosition != 0 && digestPosition != cardsToRender.size - 1 && cardsToRender[digestPosition] is NewsItem) {
            val newsItem = cardsToRender[digestPosition] as NewsItem
            // Example: cardCollector [A, B, C] showing B gives 1. The text reads "1 OF n-2" and
            // analytics receives 2.
            displayedCardNumber = cardCollector.values.toList().indexOf(newsItem)
            val cardText = "$displayedCardNumber OF " + (numDigestCards-2)
            cardNumberView.text = cardText
            analytics.trackPageDigestBlock(analytics.util.normalizeTitleString(newsItem.title),
                newsItem.published,
                newsItem.properties?.label,
                displayedCardNumber + 1)
          } else {
            if (digestPosition == 0) {
              analytics.trackPageDigestIntroOutro(PageName.DIGEST_INTRO.value, 1)
            } else if (digestPosition == cardsToRender.size-1) {
              analytics.trackPageDigestIntroOutro(PageName.DIGEST_OUTRO.value, numDigestCards)
              // The last row is cast to DigestContentViewHolder and its alert button listener is
              // set again on each idle stop there.
              val holder = recyclerView.findViewHolderForAdapterPosition(digestPosition) as DigestAdapter.DigestContentViewHolder
              holder.enableDigestAlerts.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                  activity?.let {
                    ActivityStarter.startNotificationSettings(it)
                  }
                }
              })
            } else if (cardsToRender[digestPosition] is NewsItemContent) {
              analytics.trackActionDigestImageSwipe(1)
            }
            cardNumberView.text = ""
          }

          // Resting on the intro again leaves its running animation alone.
          if (digestPosition == 0 && digestPosition == lastDigestPosition) {
            return
          }

          DigestAdapter.setupSunriseAnimation(recyclerView.findViewHolderForAdapterPosition(digestPosition), cardsToRender)
        } else {
          // While dragging or settling the counter is blanked and any non-intro animation is
          // stopped.
          cardNumberView.text = ""
          if (digestPosition != 0) {
            DigestAdapter.stopSunriseAnimation(recyclerView.findViewHolderForAdapterPosition(digestPosition))
          }
        }
        lastDigestPosition = digestPosition
      }
    })
    // Reports the intro once at setup, since no idle scroll state occurs until the user scrolls.
    analytics.trackPageDigestIntroOutro(PageName.DIGEST_INTRO.value, 1)
  }

  fun fetchOptimizedDigestImage(context: Context, mediaListItem: NewsItemResponse.Entry) {
    val isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
    val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    val size = Point()
    display.getSize(size)
    // Width and height are the short and long display sides in any orientation. Example: landscape
    // 1920x1080 gives width 1080, height 1920.
    val width = if (isPortrait) size.x else size.y
    val height = if (isPortrait) size.y else size.x
    val url = mediaListItem.url
    // Each side is the smaller of the media size and the display side, so an 800x600 image on
    // 1080x1920 stays 800x600.
    val targetWidth = Math.min(mediaListItem.width, width)
    val targetHeight = Math.min(mediaListItem.height, height)
    val aimsUrl = AIMSUrl(url, targetWidth, targetHeight)
    // Requests the sized image without binding it to a view.
    Glide.with(context).load(aimsUrl.text).into(targetWidth, targetHeight)
  }

  companion object {
    @JvmStatic
    var prefKeyDigestPosition = "digestPosition"
      private set
  }
}
