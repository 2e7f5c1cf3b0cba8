/*
 * ViewPager that can page vertically and can have swiping turned off. In vertical mode, touch X
 * and Y are swapped and scaled to the view's size, so the horizontal paging logic reacts to
 * vertical drags. A transformer then moves the pages vertically. Its scroller is swapped by
 * reflection for one that ignores the requested durations.
 */
package com.lanmera.widgets.banner.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class BannerViewPager extends ViewPager {

  /**
   * Shared by all instances; it makes each scroll slow down as it ends.
   */
  private static final Interpolator scrollInterpolator = new DecelerateInterpolator();
  private boolean canScroll = true;
  private boolean vertical = false;

  public BannerViewPager(Context context) {
    super(context);

    initScroller();
  }

  private void initScroller() {
    try {
      // Replaces ViewPager's declared field "mScroller" with a FixedSpeedScroller. If the field is
      // missing or can't be set, the error is printed and the default stays.
      Field field = ViewPager.class.getDeclaredField("mScroller");
      field.setAccessible(true);
      FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), scrollInterpolator);
      scroller.setDuration(scroller.duration);
      field.set(this, scroller);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      System.err.println(e.getLocalizedMessage());
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      System.err.println(e.getLocalizedMessage());
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // With canScroll off, drags are neither intercepted nor handled, so swiping stops while
    // setCurrentItem still pages.
    if (!canScroll) return false;
    // swapAxes rewrites ev in place, and here it is not swapped back.
    return vertical ? super.onTouchEvent(swapAxes(ev)) : super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    try {
      if (!canScroll) return false;

      if (vertical) {
        // Stops an enclosing container from taking vertical swipes away from this pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean intercepted = super.onInterceptTouchEvent(swapAxes(ev));
        // Restores the original coordinates for child views and onTouchEvent.
        swapAxes(ev);
        return intercepted;
      }

      return super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Maps Y across the width and X across the height. For example, on a 1080x540 pager, (300, 270)
   * becomes (540, 150), and a second call gives back (300, 270).
   */
  private MotionEvent swapAxes(MotionEvent event) {
    float width = getWidth();
    float height = getHeight();
    float x = event.getY() / height * width;
    float y = event.getX() / width * height;
    event.setLocation(x, y);
    return event;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  public void setCanScroll(boolean canScroll) {
    this.canScroll = canScroll;
  }

  public void setVertical(boolean vertical) {
    this.vertical = vertical;
    if (this.vertical) {
      setOverScrollMode(OVER_SCROLL_NEVER);
      setPageTransformer(true, new FadeTransformer());
    } else {
      setPageTransformer(true, null);
    }
  }

  /**
   * For position in [-1, 1], translationX cancels ViewPager's horizontal offset and translationY
   * moves the page vertically instead. For example, position 0.5 on a 1080x540 page gives X -540
   * and Y 270. Pages beyond one page away are hidden.
   */
  private class FadeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
      if (position < -1) {
        view.setAlpha(0);
      } else if (position <= 1) {
        // [-1,1]
        view.setAlpha(1);
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(view.getHeight() * position);
      } else {
        // (1,+Infinity]
        view.setAlpha(0);
      }
    }
  }

  /**
   * Both startScroll overloads use this.duration (520 by default) and discard any duration passed
   * in, so every page scroll takes the same time.
   */
  private class FixedSpeedScroller extends Scroller {

    private int duration = 520;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
      super.startScroll(startX, startY, dx, dy, duration);
    }

    public void setDuration(int duration) {
      this.duration = duration;
    }
  }
}
