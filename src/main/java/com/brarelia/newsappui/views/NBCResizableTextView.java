/*
 * A text view whose size follows a shared text-size percentage and can be capped by the
 * maximumTextSize attribute. It subscribes to the injected TextSizer while attached and visible,
 * and unsubscribes otherwise. Each sizeChanged call scales the size the view had after
 * construction and routes the result through setTextSize, where the cap is applied.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brarelia.newsappcommon.views.NBCTextView;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;

public class NBCResizableTextView extends NBCTextView implements TextSizer.Listener {
  private float maxTextSizePx;
  private float initTextSize;

  public NBCResizableTextView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NBCResizableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NBCResizableTextView, 0, 0);
    // -1 marks an absent attribute and turns the cap off in setTextSize.
    maxTextSizePx = array.getDimension(R.styleable.NBCResizableTextView_maximumTextSize, -1f);
    array.recycle();

    // Captured once, so percentages always scale this base rather than compounding on earlier
    // results.
    initTextSize = getTextSize();
  }

  private void registerForTextSizing() {
    if (!isInEditMode()) {
      D.I().getTextSizer().addListener(this);
    }
  }

  private void unregisterFromTextSizing() {
    if (!isInEditMode()) {
      D.I().getTextSizer().removeListener(this);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    registerForTextSizing();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    unregisterFromTextSizing();
  }

  @Override
  protected void onVisibilityChanged(final View changedView, final int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    // Registration follows visibility, so a hidden view receives no size changes while hidden.
    if (visibility == View.VISIBLE) {
      registerForTextSizing();
    } else {
      unregisterFromTextSizing();
    }
  }

  @Override
  protected void onWindowVisibilityChanged(final int visibility) {
    super.onWindowVisibilityChanged(visibility);

    if (visibility == View.VISIBLE) {
      registerForTextSizing();
    } else {
      unregisterFromTextSizing();
    }
  }

  @Override
  public void setTextSize(final int unit, final float size) {
    if (maxTextSizePx == -1f) {
      super.setTextSize(unit, size);
    } else {
      float pxSize;

      if (unit == TypedValue.COMPLEX_UNIT_PX) {
        pxSize = size;
      } else {
        // Other units are converted to pixels with the display metrics so the cap is compared in
        // pixels.
        pxSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
      }

      pxSize = Math.min(pxSize, maxTextSizePx);
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
    }
  }

  @Override
  public void sizeChanged(final int textSizePercentage) {
    // Example: a 40 px base at 150% gives 60 px, then a 50 px cap in setTextSize lowers it to 50
    // px.
    final float newPxSize = initTextSize * (textSizePercentage / 100f);
    if (getTextSize() != newPxSize) {
      setTextSize(TypedValue.COMPLEX_UNIT_PX, newPxSize);
    }
  }
}
