package com.lanmera.home.ui.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class BindingAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Subclasses implement bindViewHolder; PagedAdapter makes this method final.
     */
    @Override
    public void onBindViewHolder(T holder, int position) {
        bindViewHolder(holder, position);
    }

    protected abstract void bindViewHolder(T holder, int position);
}
