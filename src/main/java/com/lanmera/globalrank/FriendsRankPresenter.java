/*
 * Starts a friends-rank page request through the rank service and hands its result to a
 * FriendsRankCallback that keeps the page number, which decides refresh versus load-more handling.
 */
package com.lanmera.globalrank;

import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.base.mvp.base.SimplePresenter;
import com.lanmera.common.api.ApiCall;
import com.lanmera.globalrank.entity.RankPageWrapper;

public class FriendsRankPresenter extends SimplePresenter<RankContract.RankView>
    implements RankContract.RankPresenter {

  @Override public void loadRankPage(int gameId, int taskId, int page, int pageSize) {
    ApiCall<Pack<RankPageWrapper>> call =
        ServiceLocator.getGlobalRankService().getFriendsRankInfo(gameId, taskId, page, pageSize);
    addRequest(call.enqueue(new FriendsRankCallback(this, page)));
  }

  @Override public void onUserIdChanged(long userId) {

  }
}
