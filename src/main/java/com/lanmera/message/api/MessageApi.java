package com.lanmera.message.api;

import c.b.c_2;
import c.b.e;
import c.b.f;
import c.b.o;
import c.b_2;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.message.model.OpponentList;

/**
 * Only the endpoint paths and form field names are shared with the server; renaming them breaks
 * the calls.
 */
public interface MessageApi {

    /**
     * The result arrives wrapped in Pack.
     */
    @f(a = "record/matchOpponents")
    ApiCall<Pack<OpponentList>> getMatchOpponents();

    //用于记录游戏比分
    @e
    @o(a = "message/saveScore")
    b_2<Void> saveScore(@c_2(a = "userId") long userId,
                            @c_2(a = "otherUserId") long otherUserId,
                            @c_2(a = "roomId") String roomId,
                            @c_2(a = "gameId") int gameId,
                            @c_2(a = "isFriend") int isFriend,
                            @c_2(a = "userScore") int userScore,
                            @c_2(a = "otherScore") int otherScore);

}
