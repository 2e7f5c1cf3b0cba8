/*
 * Abstract FrameLayout base for carousels. It holds the view creator, binders, change and page
 * listeners, and the interval, auto-play, loop and orientation settings for subclasses to use.
 * Settings start at field defaults and are replaced from XML attributes when init runs. Setters
 * return the subclass type so calls can be chained. Subclasses supply paging and auto-play, and
 * this class calls startAutoPlay and stopAutoPlay on attach, detach, window visibility and touch,
 * so either may be called several times in a row.
 */
package com.lanmera.widgets.banner.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.library.banner.res.ResourceIds;
import com.lanmera.widgets.banner.listener.ItemBinder;
import com.lanmera.widgets.banner.listener.ItemChangeListener;
import com.lanmera.widgets.banner.listener.PageBinder;
import com.lanmera.widgets.banner.listener.ViewCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the concrete subclass, so chained setters return it; the (T) casts are unchecked.
 */
public abstract class BaseBanner<T extends BaseBanner> extends FrameLayout {

  protected ViewCreator viewCreator;
  protected ItemBinder itemBinder;
  protected ItemChangeListener changeListener;
  protected PageBinder pageBinder;
  protected PageListener pageListener;
  protected int interval = 5000;
  protected boolean autoPlay = true;
  protected boolean vertical = false, loop = true;

  protected Handler handler;
  protected int pageIndex;
  private List<Object> bannerData;

  public BaseBanner(Context context) {
    super(context);
  }

  public BaseBanner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public BaseBanner(Context context, AttributeSet attrs, int defStylAttr, int defStyleRes) {
    super(context, attrs, defStylAttr, defStyleRes);
  }

  /**
   * Applies XML attributes over the field defaults; with null attrs every default stays.
   */
  protected void init(Context context, AttributeSet attrs, int defStylAttr) {
    readAttributes(context, attrs);
  }

  public abstract int getCurrentItem();

  public abstract void setCurrentItem(int pageIndex);

  public T setPageBinder(PageBinder pageBinder) {
    this.pageBinder = pageBinder;
    return (T) this;
  }

  public T setItemChangeListener(ItemChangeListener changeListener) {
    this.changeListener = changeListener;
    return (T) this;
  }

  public T setViewCreator(ViewCreator viewCreator) {
    this.viewCreator = viewCreator;
    return (T) this;
  }

  public T setItemBinder(ItemBinder itemBinder) {
    this.itemBinder = itemBinder;
    return (T) this;
  }

  /**
   * Never returns null: the list is created on the first call and the same live list is returned
   * afterwards, so callers add items to it directly.
   */
  public List<Object> getBannerData() {
    if (bannerData == null) {
      bannerData = new ArrayList<>();
    }
    return bannerData;
  }

  public T setPageListener(PageListener pageListener) {
    this.pageListener = pageListener;
    return (T) this;
  }

  /**
   * 开始自动播放
   */
  public abstract void startAutoPlay();

  /**
   * 停止自动播放
   */
  public abstract void stopAutoPlay();

  /**
   * 获取真实Position
   */
  protected abstract int toRealPosition(int position);

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.BannerStyleable.Banner);
      // Each read falls back to the current field value, so an absent attribute keeps its default.
      this.interval = array.getInt(ResourceIds.BannerStyleable.Banner_banner_interval, interval);
      this.autoPlay = array.getBoolean(ResourceIds.BannerStyleable.Banner_banner_auto_play, autoPlay);
      this.loop = array.getBoolean(ResourceIds.BannerStyleable.Banner_banner_loop, loop);
      // Orientation is vertical only for value 1; 0, any other value, or an absent attribute gives
      // horizontal.
      this.vertical = array.getInt(ResourceIds.BannerStyleable.Banner_banner_orientation, 0) == 1;
      // Recycled only after every read, since a recycled TypedArray must not be used again.
      array.recycle();
    }
  }

  /**
   * Full-size image view; FIT_XY stretches the image to the view's bounds without keeping its
   * aspect ratio.
   */
  protected AppCompatImageView createImageView(Context context) {
    AppCompatImageView banner = new AppCompatImageView(context);
    LayoutParams layoutParams = new LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    banner.setLayoutParams(layoutParams);
    banner.setScaleType(ImageView.ScaleType.FIT_XY);
    return banner;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Every child that implements PageListener is registered in turn, so if several do, the last
    // in child order replaces the others.
    for (int i = 0; i < getChildCount(); i++) {
      View view = getChildAt(i);
      if (view instanceof PageListener) {
        this.setPageListener((PageListener) view);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // While autoPlay is on, a press pauses playback and release, cancel or an outside touch
    // resumes it, so pages don't advance under a finger; the event always goes on to super.
    if (autoPlay) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
          startAutoPlay();
          break;
        case MotionEvent.ACTION_DOWN:
          stopAutoPlay();
          break;
      }
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Playback is tied to attachment: it starts here and stops in onDetachedFromWindow.
    startAutoPlay();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAutoPlay();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    // VISIBLE starts playback and GONE or INVISIBLE stops it, before super runs.
    switch (visibility) {
      case VISIBLE:
        startAutoPlay();
        break;
      case GONE:
      case INVISIBLE:
        stopAutoPlay();
    }
    super.onWindowVisibilityChanged(visibility);
  }
}
