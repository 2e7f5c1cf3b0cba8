/*
 * Frame layout that switches between content, failed, empty and loading children by toggling
 * visibility. State views come from layout ids given as attributes or are inflated from default
 * layouts. Default failed and empty layouts must be ViewStubs and are only inflated on first show.
 * Every other child added while tracking is on is recorded as content, unless a content id is set,
 * in which case that single view is content. The retry listener is stored and attached to the
 * retry button once the failed view has been shown.
 */
package com.lanmera.base.mvp.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.lanmera.common.util.Logger;
import com.lanmera.migo.R;

import java.util.HashSet;

public class LoadDataView extends FrameLayout implements LoadStateView {

  /**
   * Views toggled together by showContent and hideContent.
   */
  private HashSet<View> contentViews = new HashSet<>(1);

  /**
   * True means added children are tracked as content; it is cleared while state views are created
   * or stubs inflated, so those children are not recorded.
   */
  private boolean inflating = true;

  private int failedLayoutRes = R.layout.view_failed;
  private int emptyLayoutRes = R.layout.view_no_data;
  private int loadingLayoutRes = R.layout.view_loading;
  private int retryId = R.id.retry;

  /**
   * Sentinel meaning no id was given in attributes; the id fields below are compared against it.
   */
  private final int unsetValue = -10000;
  private final int defaultRetryId = R.id.retry;

  private int failedViewId = unsetValue;
  private int emptyViewId = unsetValue;
  private int loadingViewId = unsetValue;

  private int contentId = unsetValue;

  private View failedView;
  private View emptyView;
  private View loadingView;

  private View retryButton;
  private View.OnClickListener retryListener;

  /**
   * If the retry button has not been found yet, the listener is kept and attached on the first
   * showFailed.
   */
  public void setRetryListener(OnClickListener listener) {
    retryListener = listener;

    if (null != retryButton) {
      retryButton.setOnClickListener(retryListener);
    }
  }

  public LoadDataView(Context context) {
    super(context);
    setupViews();
  }

  public LoadDataView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attributes are read by their index in the styleable, and ids default to the sentinel. Views
    // are set up in onFinishInflate, once the XML children exist, not here.
    TypedArray styled = context.obtainStyledAttributes(attrs, com.lanmera.R.styleable.LoadDataView);
    if (styled != null) {
      failedLayoutRes = styled.getResourceId(4, failedLayoutRes);
      emptyLayoutRes = styled.getResourceId(2, emptyLayoutRes);
      retryId = styled.getResourceId(7, retryId);

      loadingLayoutRes = styled.getResourceId(6, loadingLayoutRes);

      failedViewId = styled.getResourceId(3, unsetValue);
      emptyViewId = styled.getResourceId(1, unsetValue);
      loadingViewId = styled.getResourceId(5, unsetValue);
      contentId = styled.getResourceId(0, unsetValue);
      styled.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    setupViews();
    if (contentId != unsetValue) {
      // With a content id, only this view is treated as content.
      contentViews.add(findViewById(contentId));
    }
  }

  @Override
  public void addView(View child) {
    super.addView(child);
    trackChild(child);
    Logger.log("loadview", " child=" + child);
  }

  private void trackChild(View child) {
    child.getId();
    // Tracks only when no content id is set, the child is not one of the state views and tracking
    // is on.
    if (contentId == unsetValue
        && loadingView != child
        && failedView != child
        && emptyView != child
        && inflating) {
      contentViews.add(child);
    }
  }

  @Override
  public void addView(View child, int index) {
    super.addView(child, index);
    trackChild(child);
  }

  @Override
  public void addView(View child, int width, int height) {
    super.addView(child, width, height);
    trackChild(child);
  }

  @Override
  public void addView(View child, ViewGroup.LayoutParams params) {
    super.addView(child, params);
    trackChild(child);
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    trackChild(child);
  }

  private void requireViewStub(View view, String message) {
    if (!(view instanceof ViewStub)) {
      throw new IllegalStateException(message);
    }
  }

  private void setupFailedView() {
    if (failedViewId != unsetValue) {
      failedView = findViewById(failedViewId);
    }
    if (null == failedView) {
      // With no view under that id, the default failed layout is inflated and retryId reset to the
      // default. If the layout's root is not a ViewStub, IllegalStateException is thrown before it
      // is added.
      failedView = inflate(getContext(), failedLayoutRes, null);
      retryId = defaultRetryId;
      requireViewStub(failedView, "the root of failed view must ViewStub");
      addView(failedView);
    }
    if (null != failedView) {
      failedView.setVisibility(GONE);
    }
  }

  private void setupEmptyView() {
    if (emptyViewId != unsetValue) {
      emptyView = findViewById(emptyViewId);
    }
    if (null == emptyView) {
      emptyView = inflate(getContext(), emptyLayoutRes, null);
      // Here the view is added before the ViewStub check.
      addView(emptyView);
      requireViewStub(emptyView, "the root of empty view must ViewStub");
    }
    if (null != emptyView) {
      emptyView.setVisibility(GONE);
    }
  }

  private void setupLoadingView() {
    if (loadingViewId != unsetValue) {
      loadingView = findViewById(loadingViewId);
    }
    if (null == loadingView) {
      // The loading layout has no ViewStub requirement.
      loadingView = inflate(getContext(), loadingLayoutRes, null);
      addView(loadingView);
    }
    if (null != loadingView) {
      loadingView.setVisibility(GONE);
    }
  }

  private void setupViews() {
    // Tracking is off so the state views added below are not recorded as content.
    inflating = false;

    setupFailedView();
    setupEmptyView();
    setupLoadingView();
    // State views declared in the layout were tracked before they were known, so drop them here.
    contentViews.remove(failedView);
    contentViews.remove(emptyView);
    contentViews.remove(loadingView);

    inflating = true;
  }

  @Override
  public void showContent() {
    for (View view : contentViews) {
      if (null != view) {
        view.setVisibility(VISIBLE);
      }
    }
  }

  @Override
  public void hideContent() {
    for (View view : contentViews) {
      if (null != view) {
        view.setVisibility(GONE);
      }
    }
  }

  private View inflateIfStub(View view) {
    View actualView = view;
    if (view instanceof ViewStub) {
      inflating = false;
      // ViewStub.inflate replaces the stub in this layout through addView; tracking is off so the
      // inflated view is not taken for content. Callers store the returned view, so later shows
      // skip inflation.
      actualView = ((ViewStub) view).inflate();
      inflating = true;
    }
    return actualView;
  }

  @Override
  public void showFailed() {
    if (null != failedView) {
      failedView = inflateIfStub(failedView);
      failedView.setVisibility(VISIBLE);

      if (null == retryButton) {
        // Looked up once, on the first show, since the button may only exist after the stub is
        // inflated; retryId comes from the attribute or the default.
        retryButton = findViewById(retryId);
        if (null != retryListener && null != retryButton) {
          retryButton.setOnClickListener(retryListener);
        }
      }
    }
  }

  @Override
  public void hideFailed() {
    if (null != failedView) {
      failedView.setVisibility(GONE);
    }
  }

  @Override
  public void showEmpty() {
    if (null != emptyView) {
      emptyView = inflateIfStub(emptyView);
      emptyView.setVisibility(VISIBLE);
    }
  }

  @Override
  public void hideEmpty() {
    if (null != emptyView) {
      emptyView.setVisibility(GONE);
    }
  }

  @Override
  public void showLoading() {
    if (null != loadingView) {
      loadingView = inflateIfStub(loadingView);
      loadingView.setVisibility(VISIBLE);
    }
  }

  @Override
  public void hideLoading() {
    if (null != loadingView) {
      loadingView.setVisibility(GONE);
    }
  }
}
