package com.lanmera.globalrank.ui;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanmera.migo.R;

/**
 * Footer row of the rank lists: a spinner while the next page loads, a tap-to-retry text when it
 * failed and an end text when there are no more ranks.
 */
public class RankLoadMoreView extends LoadMoreView {

  @Override
  public int getLayoutId() {
    return R.layout.view_rank_load_more;
  }

  @Override
  protected int getLoadingViewId() {
    return R.id.layout_rank_loading;
  }

  @Override
  protected int getLoadFailViewId() {
    return R.id.tv_rank_load_fail;
  }

  @Override
  protected int getLoadEndViewId() {
    return R.id.tv_rank_load_end;
  }
}
