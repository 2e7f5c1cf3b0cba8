package com.lanmera.widgets.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanmera.widgets.banner.base.BaseBanner;
import com.lanmera.widgets.banner.pager.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner over a BannerViewPager with one page view per item. Views come from the ViewCreator (an
 * image view when none is set) and are filled by the ItemBinder when the items are set.
 * <p>
 * In loop mode the pages are framed by extra pages: view 0 shows the last item, views 1..n show
 * items 0..n-1 and view n+1 shows the first item again. When paging comes to rest on an extra page,
 * the pager jumps to the real page without animation. Positions given to the listeners and
 * returned by getCurrentItem are item positions; setCurrentItem and getCurrentItemInView use page
 * (view) indexes.
 */
public class Banner extends BaseBanner<Banner> {

  private final List<View> itemViews = new ArrayList<>();
  private BannerViewPager pager;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private boolean canScroll = true;

  /**
   * Turns to the next page every interval ms. While scrolling is switched off the page stays.
   */
  private final Runnable autoPlayTask = new Runnable() {
    @Override
    public void run() {
      int count = itemViews.size();
      if (canScroll && count > 1) {
        int next = pager.getCurrentItem() + 1;
        // Without extra pages the last page wraps around to the first one.
        pager.setCurrentItem(next < count ? next : 0);
      }
      handler.postDelayed(this, interval);
    }
  };

  public Banner(Context context) {
    this(context, null);
  }

  public Banner(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);

    handler = new Handler(Looper.getMainLooper());
    pager = new BannerViewPager(context);
    pager.setVertical(vertical);
    pager.setAdapter(new ItemPagerAdapter());
    pager.addOnPageChangeListener(new PageChangeRelay());
    addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * Replaces the items and builds a new view for every page, so getItemViews holds them as soon
   * as this returns. The banner then shows the first item.
   */
  public void setItems(List<?> items) {
    List<Object> data = getBannerData();
    data.clear();
    data.addAll(items);

    itemViews.clear();
    int count = hasExtraPage() ? data.size() + 2 : data.size();
    for (int i = 0; i < count; i++) {
      int position = toRealPosition(i);
      View view = viewCreator != null
          ? viewCreator.create(getContext(), pager, 0)
          : createImageView(getContext());
      if (itemBinder != null) {
        itemBinder.bind(view, data.get(position), position);
      }
      itemViews.add(view);
    }

    pageIndex = -1;
    pager.getAdapter().notifyDataSetChanged();
    int first = hasExtraPage() ? 1 : 0;
    pager.setCurrentItem(first, false);
    // The pager reports no selection when its current page index stays the same.
    if (first < count && pageIndex != first) {
      onItemSelected(first);
    }
    if (pageListener != null) {
      pageListener.onDataChanged(0, getCurrentItem(), data);
    }
  }

  /**
   * Page views in page order, extra pages included.
   */
  public List<View> getItemViews() {
    return itemViews;
  }

  public boolean isLoop() {
    return loop;
  }

  /**
   * True when the pages are framed by the two extra pages of loop mode.
   */
  public boolean hasExtraPage() {
    return loop && !getBannerData().isEmpty();
  }

  public BannerViewPager getPageView() {
    return pager;
  }

  /**
   * Page index of the page in view; in loop mode this is the item position plus one.
   */
  public int getCurrentItemInView() {
    return pager.getCurrentItem();
  }

  @Override
  public int getCurrentItem() {
    return toRealPosition(pager.getCurrentItem());
  }

  @Override
  public void setCurrentItem(int pageIndex) {
    pager.setCurrentItem(pageIndex);
  }

  /**
   * Switches both touch paging and auto-play page turns on or off.
   */
  public void setCanScroll(boolean canScroll) {
    this.canScroll = canScroll;
    pager.setCanScroll(canScroll);
  }

  public Banner setPageTransformer(ViewPager.PageTransformer transformer) {
    pager.setPageTransformer(false, transformer);
    return this;
  }

  /**
   * The listener gets item positions, not page indexes.
   */
  public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
    return this;
  }

  /**
   * Does nothing unless auto-play is on; a running schedule starts over.
   */
  @Override
  public void startAutoPlay() {
    handler.removeCallbacks(autoPlayTask);
    if (autoPlay) {
      handler.postDelayed(autoPlayTask, interval);
    }
  }

  @Override
  public void stopAutoPlay() {
    handler.removeCallbacks(autoPlayTask);
  }

  /**
   * With extra pages, page 0 is the last item and page n + 1 the first one; with 3 items pages
   * 0..4 give 2, 0, 1, 2, 0.
   */
  @Override
  protected int toRealPosition(int position) {
    if (!hasExtraPage()) {
      return position;
    }
    int size = getBannerData().size();
    return (position - 1 + size) % size;
  }

  /**
   * Tells the item change listener about the page now selected and the one selected before it.
   */
  private void onItemSelected(int position) {
    int previous = pageIndex;
    pageIndex = position;
    if (changeListener == null || position < 0 || position >= itemViews.size()) {
      return;
    }
    List<Object> data = getBannerData();
    View previousView = null;
    Object previousItem = null;
    if (previous >= 0 && previous < itemViews.size() && previous != position) {
      previousView = itemViews.get(previous);
      previousItem = data.get(toRealPosition(previous));
    }
    changeListener.onChanged(itemViews.get(position), data.get(toRealPosition(position)),
        previousView, previousItem);
  }

  /**
   * Passes the pager's callbacks on with item positions and moves from an extra page to its real
   * page once paging comes to rest.
   */
  private class PageChangeRelay implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      int realPosition = toRealPosition(position);
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
      }
      if (pageListener != null) {
        pageListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      onItemSelected(position);
      int realPosition = toRealPosition(position);
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(realPosition);
      }
      if (pageListener != null) {
        pageListener.onPageSelected(realPosition);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (state == ViewPager.SCROLL_STATE_IDLE && hasExtraPage()) {
        int current = pager.getCurrentItem();
        int lastPage = itemViews.size() - 1;
        if (current == 0) {
          pager.setCurrentItem(lastPage - 1, false);
        } else if (current == lastPage) {
          pager.setCurrentItem(1, false);
        }
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
      if (pageListener != null) {
        pageListener.onScrollStateChanged(state);
      }
    }
  }

  /**
   * Shows the prepared item views; the PageBinder refreshes a view each time it is put on a page.
   */
  private class ItemPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return itemViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = itemViews.get(position);
      container.addView(view);
      if (pageBinder != null) {
        int realPosition = toRealPosition(position);
        pageBinder.update(view, getBannerData().get(realPosition), realPosition);
      }
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * Views dropped by setItems are no longer in itemViews, so the pager removes them.
     */
    @Override
    public int getItemPosition(Object object) {
      int index = itemViews.indexOf(object);
      return index >= 0 ? index : POSITION_NONE;
    }
  }
}
