/*
 * Binds one data item to its view at a given position.
 */
package com.lanmera.widgets.banner.listener;

import android.view.View;

public interface ItemBinder<V extends View, T> {

  void bind(V view, T wrapper, int position);
}
