/*
 * Shows a separate empty view in place of the list whenever the adapter has no items, by watching
 * the adapter's data and swapping the visibility of the two views.
 */
package com.lanmera.ui.activity.invite.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ObservedRecyclerView extends RecyclerView {

  /**
   * Only full changes, insertions and removals are observed, since range changes and moves leave
   * the item count unchanged.
   */
  private final RecyclerView.AdapterDataObserver dataObserver = new AdapterDataObserver() {
    @Override
    public void onChanged() {
      updateEmptyView();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      updateEmptyView();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      updateEmptyView();
    }
  };
  private View emptyView;

  public ObservedRecyclerView(Context context) {
    super(context);
  }

  public ObservedRecyclerView(Context context, AttributeSet set) {
    super(context, set);
  }

  public ObservedRecyclerView(Context context, AttributeSet set, int defStyle) {
    super(context, set, defStyle);
  }


  @Override
  public void setAdapter(Adapter adapter) {
    Adapter current = getAdapter();
    if (current != null) {
      // The observer moves from the old adapter to the new one, so updates from a replaced adapter
      // no longer toggle the views.
      current.unregisterAdapterDataObserver(dataObserver);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(dataObserver);
    }
    updateEmptyView();
  }

  public void setEmptyView(View view) {
    emptyView = view;
    updateEmptyView();
  }

  private void updateEmptyView() {
    if (emptyView == null || getAdapter() == null) {
      return;
    }
    // An adapter with 0 items shows the empty view and hides the list; with 3 items it is the
    // reverse.
    boolean isEmpty = getAdapter().getItemCount() == 0;
    emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
    setVisibility(isEmpty ? GONE : VISIBLE);
  }
}
