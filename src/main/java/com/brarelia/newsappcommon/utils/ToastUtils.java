/*
 * Builds and shows a long toast at the top of the screen, made from a caller-supplied layout
 * holding an "up next" text and an image.
 */
package com.brarelia.newsappcommon.utils;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelia.newsappcommon.image.AIMSUrlLoaderKt;

public class ToastUtils {

  public static Toast showUpNextToast(Context context, final int layout, int textViewId, String signalContentName,
      int imageViewId, String imageURL, int upNextTextResourceId) {

    // Inflated with no parent, because the toast's window hosts the view.
    View layoutView = LayoutInflater.from(context).inflate(layout, null, false);
    TextView textView = (TextView) layoutView.findViewById(textViewId);
    // The text and image views are both optional; an id that is not in the layout is simply
    // skipped.
    if (textView != null) {
      // The string resource is formatted with signalContentName as its argument and then parsed as
      // HTML, so markup in the resource is rendered.
      String resourceString = context.getString(upNextTextResourceId, signalContentName);
      textView.setText(Html.fromHtml(resourceString));
    }

    ImageView imageView = (ImageView) layoutView.findViewById(imageViewId);
    if (imageView != null) {
      AIMSUrlLoaderKt.glideAIMSRequest(imageView, imageURL).into(imageView);
    }

    // Built on the application context rather than the passed context, and returned so the caller
    // can cancel it early.
    Toast toast = new Toast(context.getApplicationContext());
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setGravity(Gravity.TOP,0,0);
    toast.setView(layoutView);
    toast.show();
    return toast;
  }

}
