/*
 * Handles the answer to a rounds request. A non-empty list goes to the view. A null or empty list
 * sets the presenter's reachedEnd flag, so later rank pages show as empty, and the empty view is
 * shown. A failure shows a refresh error, and onFinish does nothing.
 */
package com.lanmera.championship.rank;

import com.lanmera.base.mvp.base.Cancellable;
import com.lanmera.base.mvp.base.MvpPresenter;
import com.lanmera.globalrank.RankContract;

import java.util.List;

/**
 * Handles the result of a rounds request.
 */
class RoundIdsCallback extends MvpPresenter<RankContract.RankView, Cancellable>.PackPresenter<List<ChampionshipRoundIdInfo>> {

    final RankPresenter presenter;

    RoundIdsCallback(RankPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    @Override
    protected void onSuccess2(List<ChampionshipRoundIdInfo> data) {
        showRounds(data);
    }

    protected void showRounds(List<ChampionshipRoundIdInfo> data) {
        if (data != null && data.size() > 0) {
            presenter.getView().showRoundIds(data);
        } else {
            presenter.reachedEnd = true;
            presenter.getView().showEmptyView();
        }
    }

    @Override
    protected void onError(String error) {
        presenter.getView().showRefreshError();
    }

    @Override
    protected void onFinish() {

    }
}
