/*
 * Shrinks each page as its center moves away from the pager's center and shifts it toward the
 * center, for a zoom and parallax effect.
 */
package com.lanmera.widgets.banner.transformer;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

/**
 * 缩放渐变
 * 视差效果
 */
public class ScaleTransformer implements ViewPager.PageTransformer {

  private ViewPager pager;
  private int offsetPx = dpToPx(180);

  @Override
  public void transformPage(View view, float position) {
    if (pager == null) {
      // The first page's parent is cached as the pager.
      pager = (ViewPager) view.getParent();
    }
    // xP is the page center's offset from the pager center in pager widths, times 0.38. One full
    // width to the right gives 0.38, so scale is 0.62.
    float xP = (float) (view.getLeft() - pager.getScrollX() + view.getMeasuredWidth() / 2 - pager.getMeasuredWidth() / 2) * 0.38f / (float) pager.getMeasuredWidth();
    float ratio = 1f - Math.abs(xP);

    if (ratio > 0) {
      view.setScaleX(ratio);
      view.setScaleY(ratio);
      view.setTranslationX(-xP * offsetPx);
    }
  }

  public static int dpToPx(float value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
  }
}
