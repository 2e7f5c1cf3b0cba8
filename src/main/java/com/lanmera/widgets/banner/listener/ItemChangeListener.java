package com.lanmera.widgets.banner.listener;

import android.view.View;

/**
 * Gets the outgoing view and data together with the incoming ones.
 */
public interface ItemChangeListener<V extends View, T> {

  void onChanged(V view, T wrapper, V toView, T toWrapper);
}
