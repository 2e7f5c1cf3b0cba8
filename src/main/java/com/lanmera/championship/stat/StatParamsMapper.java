/*
 * Flattens a StatParams into snake_case keys for statistics reporting, writing all eleven fields
 * on every call.
 */
package com.lanmera.championship.stat;

import android.util.ArrayMap;

import java.util.Map;

public class StatParamsMapper {
  /**
   * One shared map, cleared at the start of each toMap call. A map returned earlier is overwritten
   * by the next call, so callers that need to keep it must copy it.
   */
  private static Map<String, String> paramMap = new ArrayMap<>(16);

  public static Map<String, String> toMap(StatParams statParams){
    paramMap.clear();
    paramMap.put("bs_id", statParams.getBsId());
    paramMap.put("score", statParams.getScore());
    paramMap.put("rank", statParams.getRank());
    paramMap.put("room_id", statParams.getRoomId());
    paramMap.put("source", statParams.getSource());
    paramMap.put("remark", statParams.getRemark());
    paramMap.put("rank_date", statParams.getRankDate());
    paramMap.put("game_id", statParams.getGameId());
    paramMap.put("battle_type", statParams.getBattleType());
    paramMap.put("remain_challenge", statParams.getRemainChallenge());
    paramMap.put("expire_time", statParams.getExpireTime());
    return paramMap;
  }
}
