/*
 * Receives page scroll progress, selection, scroll-state changes, and data updates with their view
 * type and position.
 */
package com.lanmera.widgets.banner.base;

public interface PageListener {

  void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  void onPageSelected(int position);

  void onScrollStateChanged(int state);

  void onDataChanged(int viewType, int position, Object data);

}
