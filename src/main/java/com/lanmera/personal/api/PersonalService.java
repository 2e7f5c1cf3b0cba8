package com.lanmera.personal.api;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.personal.profile.model.PlayedGameList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoints of the personal service: a user's played games and the feedback form.
 */
public interface PersonalService {

    /**
     * Games the user has played, with a win count each.
     */
    @GET("user/playedGames")
    ApiCall<Pack<PlayedGameList>> getPlayedGames(@Query("accountId") String accountId);

    /**
     * Sends feedback; pictures holds the uploaded image URLs joined with "#" (empty when none).
     */
    @FormUrlEncoded
    @POST("user/feedback")
    ApiCall<Pack<Object>> postFeedback(@Field("content") String content,
                                       @Field("contact") String contact,
                                       @Field("type") int type,
                                       @Field("pictures") String pictures);
}
