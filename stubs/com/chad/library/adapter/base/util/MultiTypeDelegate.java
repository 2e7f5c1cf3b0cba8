/*
 * Stand-in for MultiTypeDelegate of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which is
 * not served on Maven Central in its android.support form. Only the members the app calls.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Chooses a BaseQuickAdapter row's view type from its item and the layout for each type.
 */
public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T item);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /**
     * View type of the item at a data position.
     */
    public final int getDefItemViewType(List<T> data, int position) {
        return getItemType(data.get(position));
    }

    /**
     * Layout registered for viewType, 0 when none is.
     */
    public final int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
