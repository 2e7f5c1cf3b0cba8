/*
 * Wraps a ViewStub so it is inflated only when first shown and afterwards toggled between VISIBLE
 * and GONE. An inflate listener can receive pending data after inflation; target views and binders
 * are only stored.
 */
package com.lanmera.ui.activity.invite.view;

import android.view.View;
import android.view.ViewStub;

public class LazyViewStub {

  private final ViewStub stub;
  private InflateListener inflateListener;
  private Object pendingData;
  private View inflatedView;
  private View targetView;
  private ViewBinder viewBinder;

  public LazyViewStub(ViewStub viewStub) {
    if (viewStub == null) {
      throw new NullPointerException("view is null");
    }
    stub = viewStub;
    applyVisibility(false, false);
  }

  public <T> LazyViewStub setInflateListener(InflateListener<T> listener) {
    inflateListener = listener;
    return this;
  }

  /**
   * Inflation happens once, on the first visible request. The listener fires only when the request
   * is visible and flagged as coming from inflation, and pendingData is cleared after any call
   * once a view exists.
   */
  private void applyVisibility(boolean visible, boolean fromInflation) {
    if (visible && inflatedView == null) {
      inflatedView = stub.inflate();
    }
    if (inflatedView != null) {
      inflatedView.setVisibility(visible ? View.VISIBLE : View.GONE);
      if (visible && fromInflation) {
        if (inflateListener != null) {
          inflateListener.onInflated(inflatedView, pendingData);
        }
      }
      pendingData = null;
    }
  }

  public <T extends View> LazyViewStub setTargetView(T view) {
    return bindTargetView(view, null);
  }

  public <T extends View> LazyViewStub bindTargetView(T view, ViewBinder<T> binder) {
    targetView = view;
    viewBinder = binder;
    return this;
  }

  public interface ViewBinder<T> {

  }

  public interface InflateListener<T> {

    void onInflated(View view, T data);
  }
}
