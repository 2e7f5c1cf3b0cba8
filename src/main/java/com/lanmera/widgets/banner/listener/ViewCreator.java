/*
 * Builds a page view of type T from a context, parent and layout.
 */
package com.lanmera.widgets.banner.listener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewCreator<T extends View> {

  T create(Context context, ViewGroup parent, int layout);
}
