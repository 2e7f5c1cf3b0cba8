/*
 * Retrofit interface for the message module's HTTP calls: fetching match opponents and posting a
 * game score as form fields for both players, the room, the game and a friend flag.
 */
package com.lanmera.message.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.Call;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.message.model.OpponentList;

public interface MessageApi {

    /**
     * The opponent list arrives wrapped in the shared Pack envelope and is returned through the
     * project's ApiCall type.
     */
    @GET("record/matchOpponents")
    ApiCall<Pack<OpponentList>> getMatchOpponents();

    //用于记录游戏比分
    @FormUrlEncoded
    @POST("message/saveScore")
    Call<Void> saveScore(@Field("userId") long userId,
                            @Field("otherUserId") long otherUserId,
                            @Field("roomId") String roomId,
                            @Field("gameId") int gameId,
                            @Field("isFriend") int isFriend,
                            @Field("userScore") int userScore,
                            @Field("otherScore") int otherScore);

}
