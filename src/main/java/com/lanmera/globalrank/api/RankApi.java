/*
 * Retrofit interface for the daily solo-game rank lists, global and friends. Both endpoints take
 * the same gameId, taskId, page and size query parameters and return the page wrapped in Pack.
 */
package com.lanmera.globalrank.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.globalrank.entity.RankPageWrapper;

public interface RankApi {
  @GET("soloGameRankList/rankList/daily")
  ApiCall<Pack<RankPageWrapper>> getGlobalRankInfo(@Query("gameId") int gameId,
      @Query("taskId") int taskId, @Query("page") int page, @Query("size") int size);


  @GET("soloGameRankList/friendRankList/daily")
  ApiCall<Pack<RankPageWrapper>> getFriendsRankInfo(@Query("gameId") int gameId,
      @Query("taskId") int taskId, @Query("page") int page, @Query("size") int size);

}
