/*
 * Applies system caption settings to a TextView: a font scale against a dimension resource, plus
 * colour, typeface and edge style from a CaptioningManager style.
 */
package com.brarelia.newsappui.views;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import com.brarelia.newsappui.R;

public final class MobileCaptionStylerKt {

  static final void setCaptionFontScale(TextView view, float fontScale) {
    Resources resources = view.getResources();
    float textSize = resources.getDimension(R.dimen.caption_font_size);
    // Only half the scale's deviation from 1 is applied: with a 20 px base, scale 2.0 gives 1.5 ×
    // 20 = 30 px and scale 0.5 gives 15 px.
    textSize = (1 + (fontScale - 1.0F) / 2.0F) * textSize;
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  static final void setCaptionStyle(final TextView view, CaptioningManager.CaptionStyle mobileCaptionStyle) {
    view.setTextColor(mobileCaptionStyle.foregroundColor);
    view.setTypeface(mobileCaptionStyle.getTypeface());
    int edgeType = mobileCaptionStyle.edgeType;
    switch (edgeType) {
      case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
        view.setShadowLayer(6.0F, 0.0F, 0.0F, mobileCaptionStyle.edgeColor);
        break;
      case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
        view.setShadowLayer(6.0F, 3.0F, 3.0F, mobileCaptionStyle.edgeColor);
        break;
      // Other edge types, including none, clear the shadow layer.
      default:
        view.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        break;
    }
  }
}
