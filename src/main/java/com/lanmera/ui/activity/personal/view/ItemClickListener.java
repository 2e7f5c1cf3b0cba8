package com.lanmera.ui.activity.personal.view;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * A tap on an item of a list, with its adapter, view and position.
 */
public abstract class ItemClickListener extends OnItemClickListener {

    @Override
    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        onItemClick(adapter, view, position);
    }

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);
}
