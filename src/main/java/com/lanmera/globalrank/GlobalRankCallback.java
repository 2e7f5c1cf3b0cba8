/*
 * Maps the outcome of one global-rank page request to one view state. No payload gives a refresh
 * or load-more error. A null or empty list gives the empty view on page 0 and no-more-data on
 * later pages. Any non-empty list is shown, and hideLoading3 is called on every path.
 */
package com.lanmera.globalrank;

import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.MvpPresenter;
import com.lanmera.globalrank.entity.RankPageWrapper;

class GlobalRankCallback extends MvpPresenter<RankContract.RankView, Cancellable>.DataObserver<RankPageWrapper> {
  final GlobalRankPresenter presenter;
  final int page;

  GlobalRankCallback(GlobalRankPresenter presenter, int page) {
    // An explicit enclosing instance is needed because DataObserver is an inner class of
    // MvpPresenter.
    presenter.super();
    this.presenter = presenter;
    this.page = page;
  }

  @Override public void onDataLoaded(RankPageWrapper data) {
    handleRankPage(data);
  }

  @Override public void onErrorMessage(String message) {
    if (page == 0) {
      presenter.getView().showRefreshError();
    } else {
      presenter.getView().showLoadMoreError();
    }

    presenter.getView().hideLoading3();
  }

  public void handleRankPage(RankPageWrapper data) {
    if (data != null) {
      if (data.getRankPageInfo().getData() != null
          && data.getRankPageInfo().getData().size() > 0) {
        presenter.getView().showRankPage(data);
      } else {
        if (page == 0) {
          presenter.getView().showEmptyView();
        } else {
          presenter.getView().showNoMoreData();
        }
      }
    } else {
      if (page == 0) {
        presenter.getView().showRefreshError();
      } else {
        presenter.getView().showLoadMoreError();
      }
    }
    presenter.getView().hideLoading3();
  }
}
