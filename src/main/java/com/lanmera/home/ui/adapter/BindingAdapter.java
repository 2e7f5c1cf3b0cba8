/*
 * Base adapter whose default bind only calls animateItem with the raw adapter position; binding
 * data is left to subclasses.
 */
package com.lanmera.home.ui.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class BindingAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Subclasses implement animateItem; PagedAdapter makes this method final.
     */
    @Override
    public void onBindViewHolder(T holder, int position) {
        animateItem(holder, position);
    }

    protected abstract void animateItem(T holder, int position);
}
