/*
 * Shows one image item as a slideshow page. The constructor finds the image, the summary panel and
 * the optional caption and credit views, stores the item and routes image clicks to the given
 * listener. It also works out caption and credit sizes from the user's title text-size percentage.
 * setViews() then loads the image and fills the caption and credit, and it needs the item to be an
 * ImageNewsItem. Whether the summary panel shows is one static flag shared by every page, read
 * each time a page's summary is set up.
 */
package com.brarelia.newsappcommon.views;

import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.ImageNewsItem;
import com.brarelia.newsappcommon.model.data.MediaNewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;

public class SlideShowItemView extends NewsItemView {
    private ViewGroup summary;
    private NBCTextView caption;      // optional
    private NBCTextView credit;       // optional

    /**
     * Static, so setCaptionVisibility changes every page whose summary is set up afterwards.
     */
    private static boolean isCaptionVisible = true;
    private Thumbnail mainArtView = new ImageViewThumbnail();
    private float userCaptionSize;
    private float userCreditSize;

    public SlideShowItemView(ViewGroup root, MediaNewsItem story, View.OnClickListener listener) {
        // The views are found before newsItem is assigned, so the override must not read the item.
        findImportantViews(root);
        this.newsItem = story;

        if(mainArtView != null){
            mainArtView.getView().setOnClickListener(listener);
        }

        getUserTitleSize();
    }

    @Override
    protected void findImportantViews(ViewGroup root) {
        mainArtView.setView((ImageView) root.findViewById(R.id.mainArtImage));
        summary = (ViewGroup) root.findViewById(R.id.summary);

        caption = (NBCTextView) root.findViewById(R.id.slidecaption);
        credit = (NBCTextView) root.findViewById(R.id.slidecredit);

        super.findImportantViews(root);
    }

    public void getUserTitleSize(){
        float userTextSizeFactor = TextSizer.getUserTextSizeTitle();
        // The factor is a percentage: a default size of 40 px with a factor of 120 gives 40 × 1.2
        // = 48 px.
        if(caption!=null)this.userCaptionSize= caption.getDefaultTextSize() * (userTextSizeFactor / 100);
        if(credit!=null)this.userCreditSize= credit.getDefaultTextSize() * (userTextSizeFactor / 100);
    }

    @Override
    public void setViews() {
        if (newsItem != null) {
            setupStory();
            setupMainArt();
            setupSummary();
        }
    }

    private void setupStory(){
        if (newsItem == null)
            return;
    }

    private void setupMainArt() {
        // The cast throws ClassCastException if the item is any other MediaNewsItem.
        String imageUrl = ((ImageNewsItem) newsItem).getUrl();
        NBCImageLoader.ImageLoaderOptions options = NBCImageLoader.ImageLoaderOptions.getDefaultOptions();

        // The summary view's context loads the fade-in, so summary must have been found.
        Animation animation = AnimationUtils.loadAnimation(summary.getContext(), R.anim.tile_fade_in);

        // Large layouts ask for the tablet slideshow image size, and all others ask for the phone
        // size.
        if(GlobalVals.isLargeLayout){
            options.setTargetImageSize(TileView.TileSize.tabletSlideshow.toString());
        } else{
            options.setTargetImageSize(TileView.TileSize.phoneSlideshow.toString());
        }

        options.setDisplayInAnimation(animation);
        // A black tile colour shows while the image loads.
        options.setLoadingImageRes(R.color.blackTile);
        NBCImageLoader.getInstance().displayImage(imageUrl, mainArtView, options);
    }

    private void setupSummary() {
        summary.setVisibility(isCaptionVisible ? View.VISIBLE : View.GONE);
        if(caption!=null)caption.setText(((ImageNewsItem) newsItem).getCaption());

        // A scrolling movement method lets a caption longer than its box be scrolled inside the
        // text view.
        if(caption!=null)caption.setMovementMethod(new ScrollingMovementMethod());
        // The precomputed sizes are applied as raw pixels.
        if(caption!=null)caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, userCaptionSize);
        if(credit!=null)credit.setText(((ImageNewsItem) newsItem).getByline());

        if(credit!=null)credit.setTextSize(TypedValue.COMPLEX_UNIT_PX, userCreditSize);
    }

    public static void setCaptionVisibility(boolean isCaptionVisible){
        SlideShowItemView.isCaptionVisible = isCaptionVisible;
    }
}
