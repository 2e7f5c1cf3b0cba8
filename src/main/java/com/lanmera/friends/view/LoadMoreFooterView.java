package com.lanmera.friends.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanmera.migo.R;

/**
 * Footer row of the search results: a spinner while the next page loads, a tap-to-retry text when
 * it failed and an end text when there are no more results.
 */
public class LoadMoreFooterView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_search_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.layout_search_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_search_load_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_search_load_end;
    }
}
