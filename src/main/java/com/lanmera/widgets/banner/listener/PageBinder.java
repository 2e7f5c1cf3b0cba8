/*
 * Updates a page view from its data item at a position.
 */
package com.lanmera.widgets.banner.listener;

import android.view.View;

public interface PageBinder<V extends View, T> {

  void update(V view, T wrapper, int position);
}
