/*
 * Binds one NewsItem slide to an existing layout. The constructor looks up the image, summary,
 * caption and credit views and wires the image's click listener, and setViews later loads the
 * image URL and fills the caption and credit. Caption visibility is a static flag shared by every
 * instance and read each time setViews runs.
 */
package com.brarelia.newsappui.views;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;
import com.brarelia.newsappcommon.image.NBCImageView;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;

public class ImageItemView {
  private NBCImageView mainArtView;
  private NewsItem slideItem;
  private NBCResizableTextView caption;
  private NBCResizableTextView credit;
  /**
   * Static, so setCaptionVisibility changes the summary of every instance on its next setViews
   * call, not views already set up.
   */
  private static boolean isCaptionVisible = true;
  private ViewGroup summary;

  public ImageItemView(ViewGroup layoutOfView, NewsItem slideItem, View.OnClickListener clickListener) {

    findImportantViews(layoutOfView);

    this.slideItem = slideItem;

    mainArtView.setOnClickListener(clickListener);
  }

  private void findImportantViews(ViewGroup layoutOfView) {
    mainArtView = layoutOfView.findViewById(R.id.mainArtImage);
    summary = layoutOfView.findViewById(R.id.summary);
    caption = layoutOfView.findViewById(R.id.slidecaption);
    credit = layoutOfView.findViewById(R.id.slidecredit);
  }

  public static void setCaptionVisibility(boolean isVisible) {
    isCaptionVisible = isVisible;
  }

  private void setupMainArt() {
    String artUrl = slideItem.getUrl();
    if (!TextUtils.isEmpty(artUrl)) {
      AIMSUrlLoaderKt.glideAIMSRequest(mainArtView, artUrl).into(mainArtView);
    }
  }

  private void setupSummary() {
    int visibility = isCaptionVisible ? View.VISIBLE : View.GONE;
    summary.setVisibility(visibility);

    caption.setText(slideItem.getCaption());
    // Lets a caption taller than the view be scrolled inside it.
    caption.setMovementMethod(new ScrollingMovementMethod());

    String creditProvider = "";
    if (!TextUtils.isEmpty(slideItem.getByline())) {
      creditProvider += slideItem.getByline();
    }

    // The separator appears only when both parts exist: byline A and source B give "A / B", while
    // either one alone is shown without it.
    if (!TextUtils.isEmpty(creditProvider) && !TextUtils.isEmpty(slideItem.getSourceName())) {
      creditProvider += " / ";
    }

    if (!TextUtils.isEmpty(slideItem.getSourceName())) {
      creditProvider += slideItem.getSourceName();
    }

    credit.setText(creditProvider);
  }

  public void setViews() {
    // With a null item nothing is loaded and the views keep their layout defaults.
    if (slideItem != null) {
      setupMainArt();
      setupSummary();
    }
  }
}
