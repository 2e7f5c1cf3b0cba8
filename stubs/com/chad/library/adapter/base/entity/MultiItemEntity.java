/*
 * Stand-in for MultiItemEntity of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which is
 * not served on Maven Central in its android.support form.
 */
package com.chad.library.adapter.base.entity;

/**
 * An item of a BaseMultiItemQuickAdapter, which tells its own view type.
 */
public interface MultiItemEntity {

    int getItemType();
}
