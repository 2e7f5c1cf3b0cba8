/*
 * Adapter base that puts an optional header view at position 0 and shifts every content position
 * by one while a header is set. Subclasses supply the content count, holders and binding in
 * content positions, and the final overrides translate adapter positions for them. View type 999
 * is reserved for the header.
 */
package com.lanmera.common.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderRecyclerAdapter extends RecyclerView.Adapter {
    protected View headerView;

    public abstract int getContentCount();

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 999 marks the header, so getContentItemViewType must not return it, or a content row
        // would get the header holder.
        if (viewType == 999) {
            return new HeaderViewHolder(headerView);
        } else {
            return onCreateContentViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0 && headerView != null) {
            onBindHeaderView(headerView);
        } else {
            // With a header, adapter position 3 is content position 2; without one, positions pass
            // through unchanged.
            onBindContentViewHolder(holder, headerView == null ? position : position - 1);
        }
    }

    @Override
    public final int getItemCount() {
        // Example: five content items plus a header give a count of 6.
        return (headerView == null ? 0 : 1) + getContentCount();
    }

    @Override
    public final int getItemViewType(int position) {
        if (0 == position && headerView != null) {
            return 999;
        } else {
            return getContentItemViewType(headerView == null ? position : position - 1);
        }
    }

    public int getContentItemViewType(int position) {
        return 0;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    protected void onBindHeaderView(View headerView) {

    }


    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
