/*
 * Turns the result of one friends-rank page request into one view state, chosen by whether a
 * payload came back, whether its list has entries, and whether the request was page 0 or a later
 * page; each path ends with hideLoading3.
 */
package com.lanmera.globalrank;

import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.MvpPresenter;
import com.lanmera.globalrank.entity.RankPageWrapper;

class FriendsRankCallback extends MvpPresenter<RankContract.RankView, Cancellable>.DataObserver<RankPageWrapper> {
  final FriendsRankPresenter presenter;
  final int page;

  FriendsRankCallback(FriendsRankPresenter presenter, int page) {
    // DataObserver is an inner class of MvpPresenter, so the enclosing presenter instance has to
    // be passed explicitly here.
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
        // Only the first entry is checked: a list whose head has rank 0, for example, shows the
        // empty view even on a later page.
        if (data.getRankPageInfo().getData().get(0).getRank() <= 0) {
          presenter.getView().showEmptyView();
        } else {
          presenter.getView().showRankPage(data);
        }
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
