/*
 * Binds one news story (a NewsItemSwatch) to an inflated tile layout and keeps the shown state in
 * step with the story. The constructor looks up child views by id, attaches the thumbnail to its
 * image view, registers the title views with TextSizer and works out the user-scaled title sizes.
 * setup() then fills the tile in a fixed order: title and link-out host, theme and type icons,
 * image or big-text content, click tags, save checkbox and debug text. Any child view may be
 * absent from a given layout, which is why nearly every step checks for null. clearView() undoes
 * the TextSizer registration.
 */
package com.brarelia.newsappcommon.views;

import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader.ImageLoaderOptions;
import com.brarelia.newsappcommon.images.NBCImageLoader.ImageSize;
import com.brarelia.newsappcommon.interfaces.TextSizeable;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappcommon.utils.ShareUtils;

import java.util.Locale;

/**
 * Base tile that binds a story to its views. It is a wrapper
 * around an XML.
 *
 */
public class TileView {
    static View lastLongPressed = null;
    public boolean isExpanded;
    protected final Thumbnail thumbnail;
    protected final View view;
    // Story data
    protected NewsItemSwatch newsItemSwatch;
    protected ImageView storyLineTypeIcon;
    protected View slideshowTypeIcon;
    protected View videoTypeIcon;
    protected View linkOutTypeIcon;
    protected TextView sectionName;
    protected TextView title;
    protected TextView age;
    private View gap;
    private CheckBox saveButton; // Optional
    private RelativeLayout gridImageLayout;
    private ViewGroup titleContainer;
    private View titlePanel;
    private TextView bigText;
    private TextView linkOutTitle;
    /**
     * Set by setTypeIcon: false for breaking news or a full-width main image, true otherwise; it
     * then picks the dark or light storyline icon and orange shade.
     */
    private boolean isDarkThemed;
    private TileSize tileSize = TileSize.tabletTileMedium;
    /**
     * Placeholder drawable the image loader shows while loading; setLaodingResId must be called
     * before setup() for it to take effect.
     */
    private int loaddingResId = R.drawable.empty_tile;
    /**
     * Title size in pixels after the user's text-size percentage is applied; computed by
     * getUserTitleSize() and applied in setTitle().
     */
    private float userTitleSize;
    private float userTitleSizeBig;
    // debug info
    private TextView debug_tile_dimens;
    private TextView debug_tile_debug;
    private TextView debug_tile_entity_id;
    private View debugTile;

    /**
     * findViewMembers() has to run first, because the thumbnail view, the TextSizer registration
     * and the size calculation all read the fields it fills.
     */
    public TileView(View view, NewsItemSwatch story, Thumbnail thumbnail) {
        this.view = view;
        this.newsItemSwatch = story;
        this.thumbnail = thumbnail;

        findViewMembers();

        if (thumbnail != null) {
            this.thumbnail.setView(view.findViewById(R.id.gridItemThumbnail));
        }

        TextSizer.registerTitleTextSizeChange(title, bigText);
        getUserTitleSize();
    }

    /**
     * tileSize is assigned only after the delegated constructor has run; that constructor does not
     * read it, so the order is harmless.
     */
    public TileView(View view, NewsItemSwatch story, Thumbnail thumbnail, TileSize tSize) {
        this(view, story, thumbnail);
        tileSize = tSize;
    }

    /**
     * The user setting is a percentage of each view's default size, e.g. a 20px default at 120
     * gives 24px; views that are not TextSizeable leave their field unchanged.
     */
    public void getUserTitleSize() {
        float txtSize = TextSizer.getUserTextSizeTitle();

        if ((title != null) && (title instanceof TextSizeable)) {
            userTitleSize = ((TextSizeable) title).getDefaultTextSize() * ((float) txtSize / 100F);
        }

        if ((bigText != null) && (bigText instanceof TextSizeable)) {
            userTitleSizeBig = ((TextSizeable) bigText).getDefaultTextSize() * ((float) txtSize / 100F);
        }
    }

    public void setLaodingResId(int loaddingResId) {
        this.loaddingResId = loaddingResId;
    }

    /**
     * Generic set up for all calls.
     *
     * @param setBlockContent - if this is false the block content is not set
     *                        and any image in the thumbnail is cleared.
     * @param debugItems      - strings to output when the debug views are visible.
     */
    public void setup(boolean setBlockContent, String... debugItems) {
        // With no story nothing is bound, and the views keep whatever they already showed.
        if (newsItemSwatch == null) {
            return;
        }

        setTitle();
        setTypeIcon();

        // depending on the requirement, the code will either load the image into the thumbnail
        // attached to the view or just clear any image.
        if (setBlockContent) {
            // With setBlockContent false the thumbnail is cleared instead, so no image from an
            // earlier load stays on the tile.
            setBlockContent();
        } else if (thumbnail != null) {
            thumbnail.clear();
        }

        // Tags and the save button come after the content, and the debug text comes last so it can
        // read the thumbnail's measured size.
        setTags();
        setupSaveButton();
        setupDebugViews(debugItems);
    }

    /**
     * Set the debug stuff.
     * */
    public void setupDebugViews(String... debugItems) {
        // The debug text is filled whenever the debug view exists and is not GONE, even when it is
        // only INVISIBLE.
        if (debugTile == null || debugTile.getVisibility() == View.GONE) {
            return;
        }

        if (debug_tile_dimens != null && thumbnail != null) {
            // Measured sizes stay 0 until the view has gone through a layout pass.
            debug_tile_dimens.setText("W = " + thumbnail.getView().getMeasuredWidth() + " H = "
                    + thumbnail.getView().getMeasuredHeight());
        }

        if (debug_tile_entity_id != null) {
            debug_tile_entity_id.setText("entity id = " + newsItemSwatch.id);
        }

        // With no extra items the previous debug text is left in place.
        if ((debugItems == null) || (debugItems.length == 0)) {
            return;
        }

        StringBuilder builder = new StringBuilder();

        // Each item goes on its own line with a trailing newline, e.g. ("a", "b") gives "a\nb\n".
        for (int i = 0; i < debugItems.length; i++) {
            builder.append(debugItems[i]);
            builder.append("\n");
        }

        debug_tile_debug.setText(builder.toString());
    }

    /**
     * Sets all the tags in the tile for use when user taps.
     */
    private void setTags() {

        // Tap handling reads the story id and type back using these same keys, so both sides must
        // use matching ids.
        view.setTag(R.id.tagId_swatchId, newsItemSwatch.id);
        view.setTag(R.id.webView, newsItemSwatch.type);
    }

    /**
     * @return true if the tile can show a scaled image.
     */
    public boolean hasMainArt() {
        // All four conditions must hold; a callout never gets a scaled image, even when it has an
        // art URL.
        return !TextUtils.isEmpty(newsItemSwatch.mainArtUrl) &&
                thumbnail != null &&
                thumbnail.getView() != null &&
                !newsItemSwatch.isCallout();
    }

    protected void setBlockContent() {
        String imageUrl = newsItemSwatch.mainArtUrl;

        // Chooses between the image layout and the text-only big-text layout.
        if (useStandardContent()) {
            setStandardContent(imageUrl);
        } else {
            setBigTextContent();
        }
    }

    private boolean useStandardContent() {
        // Apart from a null story, which counts as standard, this is the same as hasMainArt();
        // setTitle and setTypeIcon also use it for the AIMSTileD rule.
        return newsItemSwatch == null || hasMainArt();
    }

    /**
     * Text-only layout: the big text takes the title's place, the title is removed, and the title
     * panel goes transparent so the big text's own background shows.
     */
    private void setBigTextContent() {
        if (bigText == null) {
            return;
        }

        bigText.setVisibility(View.VISIBLE);

        bigText.setText(newsItemSwatch.title);

        // The user-scaled size is applied in raw pixels, and only when it differs from the current
        // size.
        if (bigText.getTextSize() != userTitleSizeBig) {
            bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTitleSizeBig);
        }

        if (titlePanel != null) {
            titlePanel.setBackgroundResource(android.R.color.transparent);
        }

        if (title != null) {
            title.setVisibility(View.GONE);
        }

        if (newsItemSwatch.isCallout()) {
            bigText.setBackgroundResource(R.drawable.callout_base_large);
        } else {
            bigText.setBackgroundResource(R.color.tileBackground1);
        }

    }

    /**
     * Image layout: shows the thumbnail and title, and hides the big text as INVISIBLE, so it
     * keeps its space in the layout, instead of GONE.
     */
    private void setStandardContent(String imageUrl) {
        if (titlePanel != null) {
            titlePanel.setBackgroundResource(R.color.tileTitleBackground);
        }

        ImageLoaderOptions imageOptions = setupImageOptions();

        // load the image into thumbnail
        if (thumbnail != null) {
            // This branch is reached after hasMainArt() held, so the thumbnail view has already
            // been attached.
            thumbnail.getView().setVisibility(View.VISIBLE);
            thumbnail.setThumbnailImage(imageUrl, imageOptions);
        }

        if (gridImageLayout != null) {
            gridImageLayout.setVisibility(View.VISIBLE);
        }

        if (bigText != null) {
            bigText.setVisibility(View.INVISIBLE);
        }

        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }

        if (titleContainer != null) {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the loader options: a fade-in animation, the placeholder drawable and a target size
     * given by the TileSize name.
     */
    private ImageLoaderOptions setupImageOptions() {
        ImageLoaderOptions imageFactory = ImageLoaderOptions.getDefaultOptions();

        Animation fadeInAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.tile_fade_in);
        imageFactory.setDisplayInAnimation(fadeInAnim);

        imageFactory.setLoadingImageRes(loaddingResId);

        // video tiles use the video variant of the tablet image sizes
        TileSize targetImageSize = tileSize;
        // For example, a video story on a tabletTileLarge tile asks for "tabletTileLargeVideo";
        // any other size is passed through unchanged.
        if (newsItemSwatch.type == NewsItemType.video) {
            if (tileSize == TileSize.tabletTileLarge) {
                targetImageSize = TileSize.tabletTileLargeVideo;
            } else if (tileSize == TileSize.tabletTileMedium) {
                targetImageSize = TileSize.tabletTileMediumVideo;
            } else if (tileSize == TileSize.tabletTileSmall) {
                targetImageSize = TileSize.tabletTileSmallVideo;
            }
        }
        // A null tileSize, possible only if a caller passed null, sends no target size.
        if (targetImageSize != null) {
            imageFactory.setTargetImageSize(new ImageSize(targetImageSize.toString()));
        }

        return imageFactory;

    }

    /**
     * Video stories get the 16:9 height and a visible gap; all others get the 4:3 height with the
     * gap INVISIBLE, so the spacing stays the same.
     */
    protected void setImageheight(int fourThreeHeight, int sixteenNineHeight) {
        if (newsItemSwatch.type == NewsItemType.video) {
            if (thumbnail != null) {
                thumbnail.getView().getLayoutParams().height = sixteenNineHeight;
            }
            if (gap != null) {
                gap.setVisibility(View.VISIBLE);
            }
        } else {
            if (thumbnail != null) {
                thumbnail.getView().getLayoutParams().height = fourThreeHeight;
            }
            if (gap != null) {
                gap.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the title text and size, the upper-cased section name and, for link-out stories, the
     * link's host.
     */
    protected void setTitle() {
        if (title != null) {
            title.setText(newsItemSwatch.title);

            if (title.getTextSize() != userTitleSize) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTitleSize);
            }
        }
        if (sectionName != null) {
            sectionName.setText(String.valueOf(newsItemSwatch.getSectionName()).toUpperCase(Locale.US));
        }

        if (!TextUtils.isEmpty(newsItemSwatch.getLinkOut())) {
            String linkOutText = "";

            String host = Uri.parse(newsItemSwatch.getLinkOut()).getHost();
            String tokens[] = host == null ? new String[0] : host.split("\\.");

            if (tokens.length > 1) {
                linkOutText = (tokens[tokens.length - 2] + "." + tokens[tokens.length - 1]).toUpperCase(Locale.US);
            } else if (tokens.length == 1) {
                linkOutText = tokens[0].toUpperCase(Locale.US);
            }

            // The host goes into linkOutTitle unless the tile is an AIMSTileD on a small layout
            // without main art; in that case it replaces the section name text set above.
            if (linkOutTitle != null
                    && (tileSize.compareTo(TileSize.AIMSTileD) != 0 ||
                    GlobalVals.isLargeLayout || useStandardContent())) {
                linkOutTitle.setVisibility(View.VISIBLE);
                linkOutTitle.setText(linkOutText);
            } else if (sectionName != null) {
                sectionName.setText(linkOutText);
            }
        } else if (linkOutTitle != null) {
            linkOutTitle.setVisibility(View.GONE);
        }
    }

    /**
     * setup() does not call this, so callers must call it themselves; nothing changes if the age
     * view, the story or its publish date is missing.
     */
    public void setAge() {
        if (age != null && newsItemSwatch != null && newsItemSwatch.published != null) {
            String tempDiff = NBCDateUtils.getDiffFromNow(newsItemSwatch.published);

            // A null difference hides the age but keeps its space (INVISIBLE).
            if (tempDiff != null) {
                age.setText(tempDiff.toUpperCase(Locale.US));
                age.setVisibility(View.VISIBLE);
            } else {
                age.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs in three parts: background colours and theme, the storyline indicator, then exactly one
     * of the link-out, video or slideshow icons, or none.
     */
    private void setTypeIcon() {

        if (newsItemSwatch.isBreakingNews()) {
            if (sectionName != null) {
                sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.tile_section_bg_breaking));
            }
            if (storyLineTypeIcon != null && sectionName != null) {
                storyLineTypeIcon.setBackgroundColor(sectionName.getResources().getColor(R.color.tile_section_bg_breaking));
            }

            isDarkThemed = false;
        } else {
            // set the section name and item type background according to if we have main art
            if (hasMainArt() && thumbnail != null && thumbnail.getView().getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                if (sectionName != null) {
                    sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.tile_section_bg));
                }

                if (storyLineTypeIcon != null) {
                    storyLineTypeIcon.setBackgroundColor(storyLineTypeIcon.getResources().getColor(R.color.tile_section_bg));
                }

                isDarkThemed = false;
            } else {
                if (sectionName != null) {
                    sectionName.setBackgroundColor(sectionName.getResources().getColor(R.color.transparent));
                }

                if (storyLineTypeIcon != null) {
                    storyLineTypeIcon.setBackgroundColor(storyLineTypeIcon.getResources().getColor(R.color.transparent));
                }

                isDarkThemed = true;
            }
        }

        // Without a storyline the indicator is removed and the section text is white; with one,
        // its colour and icon follow isDarkThemed.
        if (newsItemSwatch.getStoryLine() == null) {
            if (storyLineTypeIcon != null) {
                storyLineTypeIcon.setVisibility(View.GONE);
            }

            if (sectionName != null) {
                sectionName.setTextColor(sectionName.getResources().getColor(android.R.color.white));
            }
        } else {
            if (storyLineTypeIcon != null) {
                storyLineTypeIcon.setVisibility(View.VISIBLE);

                storyLineTypeIcon
                        .setImageDrawable(isDarkThemed ? storyLineTypeIcon.getResources().getDrawable(R.drawable.icon_storyline_indicator_dark)
                                : storyLineTypeIcon.getResources().getDrawable(R.drawable.icon_storyline_indicator));
            }

            if (sectionName != null) {
                sectionName.setTextColor(isDarkThemed ? sectionName.getResources().getColor(R.color.storyLineOrangeDark)
                        : sectionName.getResources().getColor(R.color.storyLineOrange));
            }
        }

        // Unlike setTitle, this checks only for null, so an empty link-out still lands here, and a
        // link-out takes priority over the video and slideshow icons.
        if (newsItemSwatch.getLinkOut() != null) {

            if (linkOutTypeIcon != null) {
                if (tileSize.compareTo(TileSize.AIMSTileD) == 0 &&
                        !GlobalVals.isLargeLayout && !useStandardContent()) {
                    linkOutTypeIcon.setVisibility(View.GONE);
                } else {
                    linkOutTypeIcon.setVisibility(View.VISIBLE);
                }
            }

            // This check runs after the AIMSTileD rule and wins over it: a tile without main art
            // never shows the link-out icon.
            if (!hasMainArt() && linkOutTypeIcon != null) {
                linkOutTypeIcon.setVisibility(View.GONE);
            }

            if (videoTypeIcon != null) {
                videoTypeIcon.setVisibility(View.GONE);
            }

            if (slideshowTypeIcon != null) {
                slideshowTypeIcon.setVisibility(View.GONE);
            }
        } else if (newsItemSwatch.type == NewsItemType.video) {
            if (linkOutTypeIcon != null) {
                linkOutTypeIcon.setVisibility(View.GONE);
            }

            if (videoTypeIcon != null) {
                videoTypeIcon.setVisibility(View.VISIBLE);
            }

            if (slideshowTypeIcon != null) {
                slideshowTypeIcon.setVisibility(View.GONE);
            }
        } else if (newsItemSwatch.type == NewsItemType.slideshow) {
            if (linkOutTypeIcon != null) {
                linkOutTypeIcon.setVisibility(View.GONE);
            }

            if (videoTypeIcon != null) {
                videoTypeIcon.setVisibility(View.GONE);
            }

            if (slideshowTypeIcon != null) {
                slideshowTypeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (linkOutTypeIcon != null) {
                linkOutTypeIcon.setVisibility(View.GONE);
            }

            if (videoTypeIcon != null) {
                videoTypeIcon.setVisibility(View.GONE);
            }

            if (slideshowTypeIcon != null) {
                slideshowTypeIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A new Model is made on each call, and the listener keeps its own instance for later add and
     * remove calls.
     */
    private void setupSaveButton() {
        final Model model = new Model();

        if (saveButton != null) {
            // The old listener is removed before setChecked, so restoring the saved state does not
            // add or remove a favourite or show a toast.
            saveButton.setOnCheckedChangeListener(null);
            saveButton.setChecked(model.getFavourites().isFavourite(newsItemSwatch.id));
            // The listener reads the id back from the tag as an Integer, so the tag always names
            // the story bound most recently.
            saveButton.setTag(newsItemSwatch.id);
            saveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        model.getFavourites().addFavorite((Integer) buttonView.getTag());
                    } else {
                        model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                    }
                    ShareUtils.showSavedToast(isChecked, view, Gravity.TOP | Gravity.LEFT);
                }
            });
        }

    }

    public View getView() {
        return view;
    }

    public NewsItemSwatch getSwatchData() {
        return newsItemSwatch;
    }

    /**
     * Pairs with the constructor's registration; call it when the tile is discarded so TextSizer
     * stops resizing its title views.
     */
    public void clearView() {
        TextSizer.unregisterTitleTextSizeChange(title, bigText);
    }

    /**
     * findViewById returns null for any id the layout lacks; gridItemBigText must be an
     * NBCTextView or the cast throws ClassCastException.
     */
    private void findViewMembers() {
        slideshowTypeIcon = view.findViewById(R.id.slideshowTypeIcon);
        titleContainer = (ViewGroup) view.findViewById(R.id.titleContainer);
        videoTypeIcon = view.findViewById(R.id.videoTypeIcon);
        linkOutTypeIcon = view.findViewById(R.id.linkOutTypeIcon);
        storyLineTypeIcon = (ImageView) view.findViewById(R.id.storyLineTypeIcon);
        bigText = (NBCTextView) view.findViewById(R.id.gridItemBigText);
        sectionName = (TextView) view.findViewById(R.id.sectionName);
        title = (TextView) view.findViewById(R.id.gridItemTitle);
        gap = view.findViewById(R.id.gap);
        titlePanel = view.findViewById(R.id.relativeLayout11);
        linkOutTitle = (TextView) view.findViewById(R.id.linkOutTitle);
        age = (TextView) view.findViewById(R.id.age);

        debug_tile_dimens = (TextView) view.findViewById(R.id.debug_tile_dimens);
        debug_tile_entity_id = (TextView) view.findViewById(R.id.debug_tile_entity_id);
        debug_tile_debug = (TextView) view.findViewById(R.id.debug_tile_debug);
        debugTile = view.findViewById(R.id.debug_tile);

    }

    /**
     * Tile sizes; the names are passed on as the target image size.
     */
    public static enum TileSize {
        tabletTileLarge, tabletTileMedium, tabletTileSmall,
        tabletTileLargeVideo, tabletTileMediumVideo, tabletTileSmallVideo,
        large, medium, small, xsmall,
        video_large, video_medium, video_small, video_xsmall,
        phoneSlideshow, tabletSlideshow,
        spread_small, spread_medium, spread_large,
        full_small, full_medium, full_large,
        widescreen,
        AIMSTileA, AIMSTileB, AIMSTileC,
        AIMSTileD, AIMSTileE, AIMSTileF,
        AIMSTileSquare

    }
}
