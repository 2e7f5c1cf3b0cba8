/*
 * Declares the two sides of the rank screen: the view states a rank callback can switch to, and
 * the presenter calls that start a page load. The callbacks here use only the page, error, empty,
 * no-more-data and hideLoading3 methods.
 */
package com.lanmera.globalrank;

import com.lanmera.base.mvp.base.MvpView;
import com.lanmera.base.mvp.base.Presenter;
import com.lanmera.championship.rank.ChampionshipRankInfo;
import com.lanmera.championship.rank.ChampionshipRoundIdInfo;
import com.lanmera.globalrank.entity.RankPageWrapper;

import java.util.List;

public interface RankContract {
  public interface RankView extends MvpView {

    void showRankPage(RankPageWrapper wrapper);

    void showRefreshError();

    void showLoadMoreError();

    void showEmptyView();

    void showNoMoreData();

    void showChampionshipRank(ChampionshipRankInfo championshipRankInfo);

    void showRoundIds(List<ChampionshipRoundIdInfo> roundIdInfos);

    void hideLoading3();

    int getRoundId();
  }

  public interface RankPresenter extends Presenter<RankView> {

    /**
     * Implementations pass activityId to the service as gameId.
     */
    void loadRankPage(int activityId, int taskId, int page, int pageSize);

    void onUserIdChanged(long userId);
  }
}
