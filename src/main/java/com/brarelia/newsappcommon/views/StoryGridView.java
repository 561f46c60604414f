/*
 * Fills an inflated grid tile from a NewsItemSwatch and wires the tile's behaviour. The
 * constructor finds the child views, scales the title sizes by the user's text-size setting and
 * registers the titles with TextSizer. setup() must then be called to fill in the content.
 * setBlockContent picks one of three layouts: an image tile, a callout tile, or a text-only tile
 * when there is no image. Long press toggles a SlidingDrawer of share buttons; isExpanded follows
 * the drawer's open and close callbacks, and clearView undoes the TextSizer registration.
 */
package com.brarelia.newsappcommon.views;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.TextSizeable;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;

public class StoryGridView{

    private View view;
    private NewsItemSwatch newsItemSwatch;
    /**
     * The tile's layout resource id. Comparing it with R.layout.cell_standard chooses a medium
     * image with fade-in or a large image without one.
     */
    private int resourceId;
    private Thumbnail image;
    private RelativeLayout gridImageLayout;

    private ViewGroup gridItemTitleLayout;

    /**
     * Pixel sizes equal to the view's default size times the user percentage divided by 100; for
     * example, a 20 px default at a setting of 120 gives 24 px.
     */
    private float userTitleSize;
    private float userTitleSizeBig;

    private TextView title;

    private ImageView typeIconLarge;

    private ImageView typeIconSmall;

    private TextView bigText;
    public SlidingDrawer drawer;
    public ViewGroup drawerButtons;
    private ImageView handleImage;

    /**
     * Set only by the drawer's open and close listeners, so it changes after the drawer animation
     * finishes, not when the long press starts it.
     */
    public boolean isExpanded = false;

    public StoryGridView(View view, int tileTypeId, NewsItemSwatch newsItemSwatch) {
        this.view = view;
        this.newsItemSwatch = newsItemSwatch;
        this.resourceId = tileTypeId;
        // The thumbnail wrapper must exist before findViewMembers, which hands it the thumbnail
        // view.
        image = new ImageViewThumbnail();

        findViewMembers();

        getUserTitleSize();

        TextSizer.registerTitleTextSizeChange(title, bigText);

    }

    /**
     * Only views that implement TextSizeable get a computed size; for other views the fields keep
     * their previous value.
     */
    public void getUserTitleSize() {
        float titleModFactor = TextSizer.getUserTextSizeTitle() / 100.0f;

        if (title != null && title instanceof TextSizeable) {
            userTitleSize = ((TextSizeable)title).getDefaultTextSize() * titleModFactor;
        }

        if (bigText != null && bigText instanceof TextSizeable) {
            userTitleSizeBig = ((TextSizeable)bigText).getDefaultTextSize() * titleModFactor;
        }
    }

    /**
     * setTitle runs first and always sets the title text; setBlockContent may then hide the title
     * for callout or text-only tiles.
     */
    public void setup() {
        Resources res = view.getContext().getResources();

        setTitle();
        setTypeIcon();
        setBlockContent(res);
        setTags();
        setLongPress();
        setupDrawer();
    }

    /**
     * Resource ids act here only as unique tag keys; code that reads the id and type back must use
     * the same keys.
     */
    private void setTags() {
        view.setTag(R.id.videoView, newsItemSwatch.id);
        view.setTag(R.id.webView, newsItemSwatch.type);
    }

    /**
     * Returning true consumes the long press, so no click fires after it.
     */
    private void setLongPress() {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!isExpanded) {
                    expandDrawer();
                } else {
                    shrinkDrawer();
                }
                return true;
            }
        });
    }

    private void setBlockContent(Resources res) {

        if(image!=null) {
            String imageUrl = newsItemSwatch.mainArtUrl;

            // Callouts count as image tiles even without a URL, because they show a built-in
            // callout drawable in place of loaded art.
            if (newsItemSwatch.isCallout() || !TextUtils.isEmpty(imageUrl)) { //Standard
                if(image.getView()!=null) {
                    image.getView().setVisibility(View.VISIBLE);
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

                if (gridItemTitleLayout != null) {
                    gridItemTitleLayout.setVisibility(View.VISIBLE);
                }
                // A CENTER scale type is switched to MATRIX, and only for NBCImageView thumbnails.
                if (image.getScaleType() == ImageView.ScaleType.CENTER && image.getView() instanceof NBCImageView) {
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                }
                if (newsItemSwatch.isCallout()) { //callout!
                    if (bigText != null) {
                        bigText.setVisibility(View.VISIBLE);
                        bigText.setTextColor(bigText.getResources().getColor(android.R.color.white));
                        bigText.setText(newsItemSwatch.title);
                        bigText.setBackgroundDrawable(bigText.getResources().getDrawable(R.drawable.callout_base_large));
                        if (title != null) {
                            title.setVisibility(View.GONE);
                        }
                    }
                    image.setDrawable(res.getDrawable(R.drawable.callout_base_medium));
                } else { //standard!
                    NBCImageLoader.ImageLoaderOptions imageOptions = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
                    // This branch reads the title's context, so cell_standard layouts must contain
                    // the title view.
                    if (resourceId == R.layout.cell_standard) {
                        Animation storyPeekAnimation = AnimationUtils.loadAnimation(title.getContext(), R.anim.tile_fade_in);
                        imageOptions.setDisplayInAnimation(storyPeekAnimation);
                        imageOptions.setTargetImageSize(TileView.TileSize.tabletTileMedium.toString());
                    } else {
                        imageOptions.setTargetImageSize(TileView.TileSize.tabletTileLarge.toString());
                    }
                    NBCImageLoader.getInstance().displayImage(imageUrl, image, imageOptions);
                }
            } else {//No image
                if(image.getView()!=null) {
                    image.getView().setVisibility(View.GONE);
                }
                if (gridImageLayout != null) {
                    gridImageLayout.setVisibility(View.GONE);
                }
                if (gridItemTitleLayout != null) {
                    gridItemTitleLayout.setVisibility(View.GONE);
                }

                if (bigText != null) {
                    bigText.setVisibility(View.VISIBLE);
                    // Sizes are compared in pixels, and the setter, which asks for a new layout,
                    // runs only when the size differs.
                    if (bigText.getTextSize() != userTitleSizeBig) {
                        bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTitleSizeBig);
                    }
                    bigText.setText(newsItemSwatch.title);
                    if (title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setTitle(){
        if(title!=null) {
            if (title.getTextSize() != userTitleSize) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, userTitleSize);
            }
            title.setText(newsItemSwatch.title);
        }
    }

    /**
     * The small icon is cleared but keeps its visibility; the large icon becomes GONE for types
     * other than video and slideshow.
     */
    private void setTypeIcon() {
        if(typeIconSmall!=null ) {
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIconSmall.setImageResource(R.drawable.icon_play20);
            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                typeIconSmall.setImageResource(R.drawable.icon_slideshow20);
            } else {
                typeIconSmall.setImageDrawable(null);
            }
        }
        if(typeIconLarge!=null ) {
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIconLarge.setImageResource(R.drawable.icon_play42);
                typeIconLarge.setVisibility(View.VISIBLE);
            }else if ( newsItemSwatch.type == NewsItemType.slideshow ) {
                typeIconLarge.setImageResource(R.drawable.icon_slideshow42);
                typeIconLarge.setVisibility(View.VISIBLE);
            } else {
                typeIconLarge.setImageDrawable(null);
                typeIconLarge.setVisibility(View.GONE);
            }
        }
    }


    private void  setupDrawer() {
        if (drawer != null ) {
            // The drawer starts closed before the listeners are attached, which keeps isExpanded
            // false in step with it.
            drawer.close();

            drawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
                @Override
                public void onScrollStarted() {
                    showDrawerHandle();
                }

                @Override
                public void onScrollEnded() {
                    hideDrawerHandle();
                }
            });

            drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    isExpanded = true;
                    showDrawerHandle();
                    // While open, the tile consumes any touch-down and closes the drawer; the
                    // close listener removes this handler again.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                shrinkDrawer();
                                return true;
                            }

                            return false;
                        }
                    });
                }
            });

            drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    isExpanded = false;
                    hideDrawerHandle();
                    view.setOnTouchListener(null);
                }
            });
        }

        if(drawerButtons != null) {
            // The share buttons are built inside the drawer content for this swatch.
            new ShareView(drawerButtons, newsItemSwatch);
        }
    }

    /**
     * clearAnimation stops a running fade-out first; the fade-in runs only when the handle is not
     * already visible. handleImage must exist in any layout that has a drawer.
     */
    private void showDrawerHandle() {

        handleImage.clearAnimation();
        if (handleImage.getVisibility() != View.VISIBLE) {
            handleImage.setVisibility(View.VISIBLE);
            Animation fadeInAnim = AnimationUtils.loadAnimation(handleImage.getContext(), R.anim.quick_fade_in);
            handleImage.startAnimation(fadeInAnim);
        }

    }

    /**
     * The handle turns INVISIBLE only when the fade-out ends, so it stays drawn while fading.
     */
    private void hideDrawerHandle() {
        handleImage.clearAnimation();
        if (handleImage.getVisibility() != View.INVISIBLE) {
            Animation fadeoutAnim = AnimationUtils.loadAnimation(handleImage.getContext(), R.anim.quick_fade_out);
            fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    handleImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            handleImage.startAnimation(fadeoutAnim);
        }

    }

    /**
     * Starts the open animation only; isExpanded changes when the open listener fires.
     */
    public void expandDrawer() {
        if (drawer != null) {
            drawer.animateOpen();
        }
    }

    //if it was open, return true so we can consume the event
    public boolean shrinkDrawer() {
        // animateClose is called even when the drawer is already closed; the return value reflects
        // the state before that call.
        boolean retVal = false;
        if (drawer != null) {
            retVal = drawer.isOpened();
            drawer.animateClose();
        }
        return retVal;
    }

    public View getView() {
        return view;
    }

    public View getDrawer(){return drawer;}

    /**
     * Call this when the tile is discarded so TextSizer stops resizing these views.
     */
    public void clearView() {
        TextSizer.unregisterTitleTextSizeChange(title, bigText);
    }

    /**
     * Any of these lookups can be null when the tile layout lacks the view; the setters above
     * check each one except the handle image.
     */
    private void findViewMembers() {

        title = (TextView)view.findViewById(R.id.gridItemTitle);

        typeIconSmall = (ImageView)view.findViewById(R.id.gridItemTypeIconSmall);
        typeIconLarge = (ImageView)view.findViewById(R.id.gridItemTypeIconLarge);

        image.setView(view.findViewById(R.id.gridItemThumbnail));
        bigText = (TextView)view.findViewById(R.id.gridItemBigText);

        drawer = (SlidingDrawer)view.findViewById(R.id.drawer);
        drawerButtons = (ViewGroup)view.findViewById(R.id.content);
        handleImage = (ImageView)view.findViewById(R.id.handleImage);

        gridItemTitleLayout = (ViewGroup)view.findViewById(R.id.gridItemTitleLayout);
    }
}
