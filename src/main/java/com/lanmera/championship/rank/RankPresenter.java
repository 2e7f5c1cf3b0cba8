package com.lanmera.championship.rank;

import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.SimplePresenter;
import com.lanmera.globalrank.RankContract;

public class RankPresenter extends SimplePresenter<RankContract.RankView> implements RankContract.RankPresenter {

    /**
     * Set by RoundIdsCallback when no rounds come back. Once true, every later rank page shows as
     * empty or as no more data, until the user id changes.
     */
    boolean reachedEnd;

    @Override
    public void loadRankPage(int roundId, int gameId, int page, int pageSize) {
        // A pageSize of -1 falls back to 50 rows. The page is also handed to the callback, which
        // uses it to choose refresh or load-more messages.
        addRequest(ServiceLocator.getChampionshipService().getRanks(page, getView().getRoundId(),pageSize == -1? 50 :pageSize)
                .enqueue(new RankInfoCallback(this, page)));
    }

    @Override
    public void onUserIdChanged(long userId) {
        reachedEnd = false;
        addRequest(ServiceLocator.getChampionshipService().getRoundsInfo(userId).enqueue(new RoundIdsCallback(this)));
    }

}
