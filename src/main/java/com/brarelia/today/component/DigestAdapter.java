/*
 * Binds a mixed list of digest entries to RecyclerView cards. getItemViewType picks a text card,
 * an image-slideshow card or an ad card from each entry's exact class, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills it. The first and last text cards act
 * as bookends, showing the date or closing text, a sunrise image animation and a column of swipe
 * dots, and middle cards hide these again because holders are reused. The static sunrise helpers
 * share state through each holder's Handler and Runnable and the sunrise view's Boolean tag, so
 * stopSunriseAnimation is what ends a repeating cycle.
 */
package com.brarelia.today.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.storables.NewsItemContent;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappui.adapters.component.AdComponent;
import com.brarelia.newsappui.adapters.component.ComponentViewHolder;
import com.brarelia.newsappui.adapters.component.TextComponent;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.brarelia.newsappui.views.NBCResizableTextView;
import com.brarelia.today.R;
import com.brarelia.today.fragments.DigestFragment;
import com.brarelia.today.injection.D;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.Locale;

public class DigestAdapter extends RecyclerView.Adapter {
    /**
     * Pause in milliseconds between the end of one grow-and-shrink pass and the start of the next
     * on middle cards; the first pass instead waits 3000 ms.
     */
    private static int SUNRISE_REPEAT_DELAY = 2500;
    /**
     * Read from D once, when the adapter is built; used to remember which card opened an article.
     */
    private SharedPreferences prefs = D.I().getSharedPreferences();
    /**
     * Supplies the test-ads flag shown in the debug ad header.
     */
    private ApplicationConfiguration appConfig = D.I().getAppConfig();
    private String TAG = "DigestAdapter";

    /**
     * Holds entries of mixed types (NewsItem, NewsItemContent, AdComponent); the constructor
     * replaces this default with the caller's list by reference, not a copy.
     */
    private ArrayList cardsToRender = new ArrayList();

    private Context mContext;
    /**
     * Queried on each last-card bind to decide whether to offer enabling alerts.
     */
    private PushManager pushManager = UAirship.shared().getPushManager();

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int DIGEST_CARD = 4;
    private final int DIGEST_IMAGE_CARD = 5;
    private final int DIGEST_AD = 6;

    public DigestAdapter(ArrayList cardsToRender, Context context) {
        this.cardsToRender = cardsToRender;
        this.mContext = context;
    }

    /**
     * Shows the sunrise on the first and last positions and hides it elsewhere, then plays a scale
     * animation. Bookend positions play one 800 ms grow. Other positions start after 3000 ms and
     * run a grow followed by its reverse (1600 ms), after which the end listener re-posts the
     * Runnable 2500 ms later, so passes start at 3000, 7100, 11200 ms and so on.
     */
    public static void setupSunriseAnimation(RecyclerView.ViewHolder holder, ArrayList cardsToRender) {
        final DigestAdapter.SunriseViewHolder sunriseHolder = (DigestAdapter.SunriseViewHolder) holder;
        final ImageView sunrise = sunriseHolder.todaySunrise;

        if (sunriseHolder.getLayoutPosition() == 0 || sunriseHolder.getLayoutPosition() == cardsToRender.size() - 1) {
            sunrise.setVisibility(View.VISIBLE);
        } else {
            sunrise.setVisibility(View.INVISIBLE);
        }

        // The tag marks the cycle as live; stopSunriseAnimation sets it to false so the end
        // listener stops re-posting.
        sunrise.setTag(true);

        // Scales from 0 to 1 on both axes, pivoting at half the width and the full height, so the
        // image rises from its bottom edge.
        ScaleAnimation expandSunrise = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        expandSunrise.setDuration(800);
        expandSunrise.setInterpolator(new DecelerateInterpolator(1.8f));
        // Keeps the final frame so the image stays at full size after a single pass ends.
        expandSunrise.setFillAfter(true);
        expandSunrise.setFillEnabled(true);
        expandSunrise.setRepeatMode(Animation.REVERSE);
        expandSunrise.setRepeatCount(1);

        expandSunrise.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Position is read again when the pass ends, so a holder that has since moved to a
                // bookend position stops repeating.
                if ((boolean)sunrise.getTag()) {
                    if (sunriseHolder.getLayoutPosition() != 0 && sunriseHolder.getLayoutPosition() != cardsToRender.size() - 1) {
                        // after completing animations pause and repeat
                        sunriseHolder.inactivityHandler.postDelayed(sunriseHolder.inactivityRunnable, SUNRISE_REPEAT_DELAY);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (sunriseHolder.getLayoutPosition() == 0 || sunriseHolder.getLayoutPosition() == cardsToRender.size() - 1) {
            // For first and last cards play the animation once
            expandSunrise.setRepeatCount(0);
            sunrise.startAnimation(expandSunrise);
        } else {
            // for all others pause and repeat
            sunriseHolder.inactivityRunnable = new Runnable() {
                @Override
                public void run() {
                    sunrise.startAnimation(expandSunrise);
                }
            };

            sunriseHolder.inactivityHandler.postDelayed(sunriseHolder.inactivityRunnable, 3000);
        }
    }

    /**
     * Adds eight small dots stacked vertically in the holder's bottom layout, each centred
     * horizontally and offset from the top of swipeDotsView, and returns them so later binds only
     * toggle visibility. Sizes are in dp: at density 3.0 a dot is 6 px and the spacing is 12 px,
     * giving top margins of 0, 12, 24 and so on up to 84 px.
     */
    private ArrayList setupSwipeDots(Context context, DigestContentViewHolder holder) {
        ArrayList dotsList = new ArrayList();
        View endPointView = null;

        // Density comes from the adapter's context, while the views and drawables use the context
        // argument.
        float scale = mContext.getResources().getDisplayMetrics().density;

        int swipeDotSize = (int) (2 * scale);
        int swipeDotSpacing = (int) (4 * scale);

        for (int i = 0; i < 8; i++) {
            ImageView newSwipeDot = new ImageView(context);
            RelativeLayout.LayoutParams newSwipeDotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, swipeDotSpacing);
            newSwipeDotParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            newSwipeDotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.swipeDotsView);
            newSwipeDotParams.width = swipeDotSize;
            newSwipeDotParams.height = swipeDotSize;

            // The first dot sits at the top, and each later one goes one spacing below the
            // previous dot's margin.
            if (endPointView == null) {
                newSwipeDotParams.topMargin = 0;
            } else {
                RelativeLayout.LayoutParams endPointViewParams = (RelativeLayout.LayoutParams) endPointView.getLayoutParams();
                newSwipeDotParams.topMargin = endPointViewParams.topMargin + swipeDotSpacing;
            }

            newSwipeDot.setLayoutParams(newSwipeDotParams);
            newSwipeDot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.digest_swipe_dot));
            dotsList.add(newSwipeDot);
            holder.bottomLayout.addView(newSwipeDot);

            endPointView = newSwipeDot;
        }

        return dotsList;
    }

    /**
     * Ends a sunrise cycle by hiding the image, clearing the tag, cancelling the running animation
     * and removing any pending restart; a null holder is ignored.
     */
    public static void stopSunriseAnimation(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }

        final DigestAdapter.SunriseViewHolder sunriseHolder = (DigestAdapter.SunriseViewHolder) holder;

        sunriseHolder.todaySunrise.setVisibility(View.INVISIBLE);
        sunriseHolder.todaySunrise.setTag(false);
        sunriseHolder.todaySunrise.clearAnimation();
        sunriseHolder.inactivityHandler.removeCallbacks(sunriseHolder.inactivityRunnable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int digestLayout;

        switch (viewType) {
            case DIGEST_CARD:
                digestLayout = R.layout.digest_card;
                break;
            case DIGEST_IMAGE_CARD:
                digestLayout = R.layout.digest_slideshow_card;
                break;
            case DIGEST_AD:
                digestLayout = R.layout.digest_ad;
                break;
            default:
                digestLayout = R.layout.digest_card;
                break;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(digestLayout, parent, false);

        if (viewType == DIGEST_CARD) {
            return new DigestContentViewHolder(v);
        } else if (viewType == DIGEST_AD) {
            return new SunriseViewHolder(v, viewType);
        }

        return new DigestImageContentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == DIGEST_CARD) {
            final DigestContentViewHolder content = (DigestContentViewHolder) holder;

            content.enableDigestAlerts.setClipToOutline(true);
            // Hidden by default; only the last card shows it, and only when notifications are off.
            content.enableDigestAlerts.setVisibility(View.INVISIBLE);

            // The last card gets the check mark and centred body text.
            if (position == cardsToRender.size() - 1) {
                content.digestCheckMark.setVisibility(View.VISIBLE);
                content.bodyTextView.setGravity(Gravity.CENTER);
            } else {
                content.digestCheckMark.setVisibility(View.GONE);
                content.bodyTextView.setGravity(Gravity.LEFT);
            }

            // setLetterSpacing exists from API 21. This check applies the spacing on API 21 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                content.captionTextView.setLetterSpacing(0.15f);
                content.swipeupCallToAction.setLetterSpacing(0.25f);
                content.enableDigestAlerts.setLetterSpacing(0.15f);
            }

            // Text cards are cast to NewsItem. The label, upper-cased with Locale.US, becomes the
            // caption on middle cards and stays empty when the properties or the label are
            // missing.
            NewsItem currNewsItem = (NewsItem) cardsToRender.get(position);

            String labelTag = "";

            if (currNewsItem.getProperties() != null && currNewsItem.getProperties().getLabel() != null) {
                labelTag = currNewsItem.getProperties().getLabel().toUpperCase(Locale.US);
            }

            String cardDescription = currNewsItem.getCardDescription();

            content.bodyTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

            // Bookend cards show the date and restore the swipe prompt from the layout's default
            // text. With a one-entry list, position 0 is also the last, so the sunrise starts and
            // then the last-card branch clears the caption and sets the closing prompt.
            if (position == 0 || position == cardsToRender.size() - 1) {
                if (position == 0) {
                    setupSunriseAnimation(holder, this.cardsToRender);
                }

                content.captionTextView.setText(NBCDateUtils.getDigestDate().toUpperCase(Locale.US));
                content.swipeupCallToAction.setVisibility(View.VISIBLE);
                content.swipeupCallToAction.setText(content.swipeupDefaultText);

                if (position == cardsToRender.size() - 1) {
                    content.bodyTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    if (!pushManager.getUserNotificationsEnabled()) {
                        content.enableDigestAlerts.setVisibility(View.VISIBLE);
                        content.enableDigestAlerts.setTextColor(ContextCompat.getColor(mContext, R.color.digestEnableAlertsText));
                    }

                    content.bodyTextView.getLayoutParams();

                    content.captionTextView.setText("");
                    content.swipeupCallToAction.setText("MORE FROM TODAY");
                }
            } else {
                content.captionTextView.setText(labelTag);
                content.todaySunrise.setVisibility(View.INVISIBLE);
                content.swipeupCallToAction.setVisibility(View.INVISIBLE);
            }

            content.bodyTextView.setText(cardDescription);

        } else if (holder.getItemViewType() == DIGEST_IMAGE_CARD) {
            final DigestImageContentViewHolder content = (DigestImageContentViewHolder) holder;
            // Link properties come from the entry before this one, cast to NewsItem, while the
            // media below come from this position's NewsItemContent.
            final NewsItem currNewsItem = (NewsItem) cardsToRender.get(position - 1);

            // The action button shows only when the properties, the link type and the link URL are
            // all present.
            if (currNewsItem.getProperties() == null || TextUtils.isEmpty(currNewsItem.getProperties().getLinkType()) || TextUtils.isEmpty(currNewsItem.getProperties().getLinkUrl())) {
                content.digestImageActionButton.setVisibility(View.GONE);
            } else {
                content.digestImageActionButton.setVisibility(View.VISIBLE);
                content.digestImageActionButton.setClipToOutline(true);

                Drawable digestImageActionButtonImage = ContextCompat.getDrawable(mContext, R.drawable.icon_play_white);

                digestImageActionButtonImage.setColorFilter(ContextCompat.getColor(mContext, R.color.digestFooterText), PorterDuff.Mode.MULTIPLY);
                // Tints the play icon by multiplying it with the footer text colour and narrows it
                // to 70% of its intrinsic width at full height; for example, 40 px becomes 28 px.
                digestImageActionButtonImage.setBounds(0, 0, (int) (digestImageActionButtonImage.getIntrinsicWidth() * 0.7f), digestImageActionButtonImage.getIntrinsicHeight());

                content.digestImageActionButton.setCompoundDrawables(null, null, digestImageActionButtonImage, null);
                content.digestImageActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button for 2000 ms keeps repeat taps from starting the
                        // main activity more than once.
                        content.digestImageActionButton.setEnabled(false);
                        content.digestImageActionButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                content.digestImageActionButton.setEnabled(true);
                            }
                        }, 2000);

                        Bundle args = new Bundle();

                        if (currNewsItem.getProperties() != null) {
                            args.putString("id", currNewsItem.getProperties().getLinkUrl());
                        }

                        // Saves this card's position under the fragment's preference key before
                        // the main activity starts.
                        prefs.edit()
                                .putInt(DigestFragment.getPrefKeyDigestPosition(), position)
                                .apply();

                        ActivityStarter.startMainActivity(mContext, args);
                    }
                });

                if (currNewsItem.getProperties() != null && currNewsItem.getProperties().getLinkType() != null) {
                    // A link type of "video" labels the button as watch video; any other value
                    // labels it as read article.
                    switch (currNewsItem.getProperties().getLinkType()) {
                        case "video":
                            content.digestImageActionButton.setText(R.string.watch_video);
                            break;
                        default:
                            content.digestImageActionButton.setText(R.string.read_article);
                            break;
                    }
                }
            }

            final NewsItemContent digestContent = (NewsItemContent) cardsToRender.get(position);

            // Tab dots appear only for two or more media; otherwise they are hidden but keep their
            // space.
            if (digestContent.getMediaList() != null && digestContent.getMediaList().size() > 1) {
                content.digestImageTabLayout.setVisibility(View.VISIBLE);
                content.digestImageTabLayout.setupWithViewPager(content.digestImageViewPager, true);
            } else {
                content.digestImageTabLayout.setVisibility(View.INVISIBLE);
            }

            content.digestImageViewPager.setAdapter(new DigestImageViewPagerAdapter(mContext, digestContent.getMediaList(), content.digestImageCopyright));
            // Enlarges the pager by 10% on both axes.
            content.digestImageViewPager.setScaleX((float) 1.1);
            content.digestImageViewPager.setScaleY((float) 1.1);
        } else if (holder.getItemViewType() == DIGEST_AD) {
            final DigestAdapter.SunriseViewHolder adHolder = (DigestAdapter.SunriseViewHolder) holder;

            // The ad is bound through the holder's binder as a list of components.
            ArrayList displayComponents = new ArrayList<Object>();
            AdComponent adComponent = (AdComponent) cardsToRender.get(position);
            displayComponents.add(adComponent);

            // In debug mode, a text header with the ad size and ad unit ID is added; the unit ID
            // depends on the test-ads setting.
            if (D.I().isDebugMode()) {
                displayComponents.add(new TextComponent(adComponent.getAdSizeString() + " - " + adComponent.getAdInfo().getAdUnitId(appConfig.getUseTestAds()), true, R.id.inline_ad_view_header));
            }

            adHolder.getBinder().bindComponents(displayComponents);
        }

        if (position == 0 || position == cardsToRender.size() - 1) {
            if (holder instanceof DigestContentViewHolder) {
                DigestContentViewHolder content = (DigestContentViewHolder) holder;

                // Dots are built once per holder and kept, so later bookend binds only make them
                // visible again.
                if (content.swipeDots == null) {
                    content.swipeDots = setupSwipeDots(mContext, content);
                } else {
                    for (ImageView swipeDot : (ArrayList<ImageView>) content.swipeDots) {
                        swipeDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Middle cards hide any dots that a reused holder still shows from a bookend position.
            if (holder instanceof DigestContentViewHolder) {
                DigestContentViewHolder content = (DigestContentViewHolder) holder;

                if (content.swipeDots != null) {
                    for (ImageView swipeDot : (ArrayList<ImageView>) content.swipeDots) {
                        swipeDot.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == DIGEST_AD) {
            ((SunriseViewHolder) holder).getBinder().unbind();
        }
    }

    @Override
    public int getItemCount() {
        return cardsToRender.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (cardsToRender.get(position).getClass() == AdComponent.class) {
            return DIGEST_AD;
        } else if (cardsToRender.get(position).getClass() == NewsItemContent.class) {
            return DIGEST_IMAGE_CARD;
        }

        return DIGEST_CARD;
    }

    /**
     * Base holder for all three card types. Its Handler is created on the thread building the
     * holder and drives the delayed sunrise restarts.
     */
    public class SunriseViewHolder extends ComponentViewHolder {

        Handler inactivityHandler;
        /**
         * Null until setupSunriseAnimation schedules a middle-position cycle.
         */
        Runnable inactivityRunnable;
        public ImageView todaySunrise;

        SunriseViewHolder(View v, int viewType) {
            super(v, viewType);
            inactivityHandler = new Handler();
            todaySunrise = (ImageView) v.findViewById(R.id.todaySunrise);
        }
    }

    public class DigestContentViewHolder extends SunriseViewHolder {
        private TextView captionTextView;
        private TextView bodyTextView;
        private ImageView digestCheckMark;
        private RelativeLayout bottomLayout;
        public NBCResizableTextView enableDigestAlerts;
        NBCResizableTextView swipeupCallToAction;
        /**
         * Captured from the inflated layout so bookend binds can restore it after the last card
         * replaces it with its closing prompt.
         */
        private CharSequence swipeupDefaultText;
        /**
         * Null until the holder is first bound at a bookend position.
         */
        private ArrayList swipeDots = null;

        DigestContentViewHolder(View v) {
            // Passes view type 0 to the base holder, whatever the adapter's type code.
            super(v, 0);
            captionTextView = (TextView) v.findViewById(R.id.digestCaptionView);
            bodyTextView = (TextView) v.findViewById(R.id.digestBodyTextView);
            digestCheckMark = (ImageView) v.findViewById(R.id.digestCheckMark);
            swipeupCallToAction = (NBCResizableTextView) v.findViewById(R.id.swipeupCallToAction);
            swipeupDefaultText = swipeupCallToAction.getText();
            todaySunrise = (ImageView) v.findViewById(R.id.todaySunrise);
            bottomLayout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
            enableDigestAlerts = (NBCResizableTextView) v.findViewById(R.id.enableDigestAlerts);
        }
    }

    private class DigestImageContentViewHolder extends SunriseViewHolder {
        ViewPager digestImageViewPager;
        private TabLayout digestImageTabLayout;
        private NBCResizableTextView digestImageCopyright;
        private NBCResizableTextView digestImageActionButton;

        DigestImageContentViewHolder(View v) {
            super(v, 0);

            digestImageViewPager = (ViewPager) v.findViewById(R.id.digestImageViewPager);
            digestImageCopyright = (NBCResizableTextView) v.findViewById(R.id.digestImageCopyright);
            digestImageActionButton = (NBCResizableTextView) v.findViewById(R.id.digestImageActionButton);
            digestImageTabLayout = (TabLayout) v.findViewById(R.id.tabDots);
        }
    }
}
