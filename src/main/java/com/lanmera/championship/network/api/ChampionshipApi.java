/*
 * Retrofit endpoint declarations for the championship feature. Every method returns an ApiCall
 * whose body is a Pack wrapping the payload type. Relative paths resolve against the base URL of
 * the Retrofit instance that creates this interface.
 */
package com.lanmera.championship.network.api;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import com.lanmera.base.api.Pack;
import com.lanmera.championship.guide.BuyTicketResult;
import com.lanmera.championship.guide.CheckStartGameResult;
import com.lanmera.championship.guide.GameGuideInfo;
import com.lanmera.championship.rank.ChampionshipRankInfo;
import com.lanmera.championship.rank.ChampionshipRoundIdInfo;
import com.lanmera.championship.result.GameResult;
import com.lanmera.championship.util.PrizePopUpInfo;
import com.lanmera.common.api.ApiCall;

import java.util.List;
import java.util.Map;

public interface ChampionshipApi {
  /**
   * The argument is sent as the time query parameter; for example, getRoundsInfo(1000) requests
   * roundsInfo?time=1000 and parses a list of round infos.
   */
  @GET("migo/championships/roundsInfo")
  ApiCall<Pack<List<ChampionshipRoundIdInfo>>> getRoundsInfo(@Query("time") long time);

  @GET("migo/championships/detail")
  ApiCall<Pack<GameGuideInfo>> getDetailInfo();

  /**
   * Sends the round id as the roundId query parameter and parses the body as a
   * CheckStartGameResult.
   */
  @GET("migo/championships/battle")
  ApiCall<Pack<CheckStartGameResult>> checkCanStartGame(@Query("roundId") int roundId);

  /**
   * 获取排名
   *
   * @param page    页码
   * @param roundId 轮次 id
   * @param size    每页大小
   */
  @GET("migo/championships/rankList")
  ApiCall<Pack<ChampionshipRankInfo>> getRanks(@Query("page") int page, @Query("roundId") int roundId,
                                               @Query("size") int size);

  @GET("migo/championships/buyTicket")
  ApiCall<Pack<BuyTicketResult>> buyTicket(@Query("roundId") int roundId);

  /**
   * Each map entry becomes its own query parameter, so the caller chooses the key set; an empty
   * map sends no parameters.
   */
  @GET("migo/champGame/result")
  ApiCall<Pack<GameResult>> getGameResult(@QueryMap Map<String, String> data);



  /**
   * 奖品弹窗
   */
  @GET("migo/championships/popUp")
  ApiCall<Pack<PrizePopUpInfo>> prizeDialogInfo();
}
