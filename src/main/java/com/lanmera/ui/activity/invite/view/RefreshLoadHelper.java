/*
 * Connects a RefreshLoadLayout to a RecyclerView so that refresh and load-more requests reach a
 * listener set by the caller. The constructor installs a load callback and an internal listener on
 * the layout. Load-more is started by a delayed check that the list is idle and scrolled to the
 * bottom. Without a caller's listener, each request is ended at once by resetting the layout's
 * refreshing or loading state.
 */
package com.lanmera.ui.activity.invite.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RefreshLoadHelper {

  private static final String TAG = RefreshLoadHelper.class.getSimpleName();
  private final RefreshLoadLayout refreshLayout;
  private final RecyclerView recyclerView;
  private final RefreshLoadLayout.LoadCallback<RecyclerView> loadCallback = new RefreshLoadLayout.SimpleLoadCallback<RecyclerView>() {
    @Override
    public boolean shouldLoad(RecyclerView recyclerView) {
      // Always answers false and instead restarts the delayed bottom check, so a burst of calls
      // yields one check 350 ms after the last.
      scheduleScrollCheck();
      return false;
    }

    @Override
    public void onLoadViewShown(RecyclerView recyclerView, View view) {

    }

    @Override
    public void onLoadViewHidden(RecyclerView recyclerView, View view) {

    }
  };
  private RefreshLoadEvents.RefreshLoadListener externalListener;
  private final RefreshLoadEvents.RefreshLoadListener internalListener = new RefreshLoadEvents.RefreshLoadListener() {
    @Override
    public void onRefresh() {
      if (externalListener != null) {
        externalListener.onRefresh();
      } else {
        refreshLayout.setRefreshing(false);
      }
    }

    @Override
    public void onLoadMore() {
      if (externalListener != null) {
        externalListener.onLoadMore();
      } else {
        refreshLayout.setLoading(false);
      }
    }
  };
  private ScrollCheckTask scrollCheckTask;

  public RefreshLoadHelper(RefreshLoadLayout layout, RecyclerView view) {
    refreshLayout = layout;
    recyclerView = view;
    layout.setLoadCallback(loadCallback);
    layout.setRefreshLoadListener(internalListener);
  }

  private boolean isAtBottom(RecyclerView recyclerView) {
    return !recyclerView.canScrollVertically(1);
  }

  private void scheduleScrollCheck() {
    if (scrollCheckTask == null) {
      scrollCheckTask = new ScrollCheckTask();
    } else {
      recyclerView.removeCallbacks(scrollCheckTask);
    }
    // Removing the pending task first keeps at most one check queued on the view.
    recyclerView.postDelayed(scrollCheckTask, 350);
  }

  public void setLoading(boolean isLoading) {
    refreshLayout.setLoading(isLoading);
  }

  public void setRefreshing(boolean isRefreshing) {
    refreshLayout.setRefreshing(isRefreshing);
  }

  public void setRefreshListener(RefreshLoadEvents.RefreshLoadListener listener) {
    externalListener = listener;
  }

  private class ScrollCheckTask implements Runnable {

    @Override
    public void run() {
      // Both conditions must hold, the list idle and unable to scroll further down; otherwise
      // nothing happens until shouldLoad schedules another check.
      if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && isAtBottom(recyclerView)) {
        setLoading(true);

        // Loading is marked on the layout before the request is handed on through the internal
        // listener.
        internalListener.onLoadMore();
      }
    }
  }
}
