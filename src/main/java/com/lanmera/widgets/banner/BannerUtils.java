package com.lanmera.widgets.banner;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit helpers of the banner.
 */
public final class BannerUtils {

  private BannerUtils() {
  }

  /**
   * Converts dp to pixels with the system display metrics, so no context is needed.
   */
  public static float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        Resources.getSystem().getDisplayMetrics());
  }
}
