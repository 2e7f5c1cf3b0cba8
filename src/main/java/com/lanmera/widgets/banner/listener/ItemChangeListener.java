package com.lanmera.widgets.banner.listener;

import android.view.View;

/**
 * Gets the incoming (newly selected) view and data first, then the outgoing ones, which are null
 * on the first selection.
 */
public interface ItemChangeListener<V extends View, T> {

  void onChanged(V view, T wrapper, V fromView, T fromWrapper);
}
