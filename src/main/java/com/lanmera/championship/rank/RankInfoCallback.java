/*
 * Receives the answer to one rank-page request and turns it into a single view state: the rank
 * list, an empty view, a no-more-data marker, or a refresh or load-more error. The page number
 * captured at construction picks the variant, with page 0 handled as a refresh and any other page
 * as loading more. It also reads the presenter's reachedEnd flag, which RoundIdsCallback sets when
 * no rounds come back. Each path ends by hiding the loading indicator.
 */
package com.lanmera.championship.rank;

import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.MvpPresenter;
import com.lanmera.globalrank.RankContract;

/**
 * Handles the result of a rank page request.
 */
class RankInfoCallback extends MvpPresenter<RankContract.RankView, Cancellable>.DataObserver<ChampionshipRankInfo> {

    final RankPresenter presenter;
    final int page;

    RankInfoCallback(RankPresenter presenter, int page) {
        // Qualified superclass call that makes the presenter the enclosing instance of the inner
        // DataObserver base; the language requires it to be the first statement.
        presenter.super();
        this.presenter = presenter;
        this.page = page;
    }

    @Override
    public void onDataLoaded(ChampionshipRankInfo data) {
        showRanks((ChampionshipRankInfo) data);
    }

    @Override
    public void onErrorMessage(String msg) {
        if (page == 0) {
            presenter.getView().showRefreshError();
        } else {
            presenter.getView().showLoadMoreError();
        }
        presenter.getView().hideLoading3();
    }

    public void showRanks(ChampionshipRankInfo pagedData) {
        if (pagedData != null) {
            // A missing pagination, a null or empty list, or a set reachedEnd flag all count as no
            // data; e.g. reachedEnd true with 20 items still shows the empty or no-more-data view.
            if (pagedData.getPagination() == null || presenter.reachedEnd || pagedData.getPagination().getDataList() == null || pagedData.getPagination()
                    .getDataList().size() <= 0) {
                if (page == 0) {
                    presenter.getView().showEmptyView();
                } else {
                    presenter.getView().showNoMoreData();
                }
            } else {
                presenter.getView().showChampionshipRank(pagedData);
            }
        } else {
            // A null body is handled like a failed request, not like an empty page.
            if (page == 0) {
                presenter.getView().showRefreshError();
            } else {
                presenter.getView().showLoadMoreError();
            }
        }
        presenter.getView().hideLoading3();
    }


}
