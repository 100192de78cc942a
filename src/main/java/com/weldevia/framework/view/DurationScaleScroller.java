/*
 * Scroller that stretches or shrinks each five-argument startScroll duration by a settable factor,
 * which defaults to 1.
 */
package com.weldevia.framework.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaleScroller extends Scroller {
  private double scaleFactor;

  public DurationScaleScroller(Context context) {
    super(context);
    scaleFactor = 1;
  }

  public DurationScaleScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
    this.scaleFactor = 1;
  }

  public void setScaleFactor(double scaleFactor) {
    this.scaleFactor = scaleFactor;
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // Duration 250 with factor 1.5 becomes 375; the cast truncates any fractional milliseconds.
    super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
  }
}
