/*
 * Declares the Retrofit endpoints the battle feature calls: random matchmaking (start, cancel,
 * consume), the secret key and socket server lookups, friend invitation messages (invite, accept,
 * reject, cancel, leave, switch game), the voice conference lookup, and solo battle detail, start,
 * result and share info. Match and lookup calls return ApiCall, mostly wrapping a Pack, while the
 * message calls return a plain Call of Void or Result. The socket server path starts with a slash,
 * so Retrofit resolves it from the host root instead of from the base URL's path.
 */
package com.lanmera.game.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.common.net.Result;
import com.lanmera.game.model.ConferenceInfo;
import com.lanmera.game.model.MatchResult;
import com.lanmera.game.model.SecretKey;
import com.lanmera.game.model.ServerBattleRecord;
import com.lanmera.game.model.SocketServerInfo;
import com.lanmera.game.model.SoloBattleDetail;
import com.lanmera.game.model.SoloBattleResult;
import com.lanmera.game.model.SoloBattleShareInfo;

import java.util.Map;

/**
 * HTTP apis for battle.
 */
public interface BattleApi {
    // 随机匹配
    @GET("match/match")
    ApiCall<Pack<MatchResult>> startMatch(@Query("gameId") int gameId, @Query("gameType") int gameType);

    /**
     * This overloads the POST cancelMatch further down, and the compiler picks between them by
     * argument list: (int, int) here against (int, String, long) there.
     */
    @GET("match/cancel")
    Call<Void> cancelMatch(@Query("gameId") int gameId, @Query("gameType") int gameType);

    @GET("match/battle")
    Call<Void> consumeMatch(@Query("gameId") int gameId, @Query("gameType") int gameType);

    /**
     * The token travels as a URL query parameter, not in a request body.
     */
    @GET("servers/getKey")
    ApiCall<Pack<SecretKey>> getSecretKey(@Query("token") String token);

    // 对战服务器
    @GET("/v1/servers")
    ApiCall<Pack<SocketServerInfo>> getSocketServerInfo(@Query("gameId") String gameId, @Query("userId") String userId);

    // 邀请好友
    @FormUrlEncoded
    @POST("message/invitation")
    Call<Result<ServerBattleRecord>> inviteMatch(@Field("gameId") int gameId, @Field("otherUserId") long otherUserId,
            @Field("isFriend") boolean isFriend);

    // 接受邀请
    @FormUrlEncoded
    @POST("message/success")
    Call<Void> acceptInvite(@Field("gameId") int gameId, @Field("sessionId") String sessionId,
            @Field("otherUserId") long otherUserId);

    // 退出对战
    @FormUrlEncoded
    @POST("message/leave")
    Call<Void> leaveMatch(@Field("otherUserId") long otherUserId);

    // 切换游戏
    @FormUrlEncoded
    @POST("message/anothergame")
    Call<Void> changeGame(@Field("gameId") int gameId, @Field("otherUserId") long otherUserId);

    // 取消对战
    @FormUrlEncoded
    @POST("message/cancel")
    Call<Result<ServerBattleRecord>> cancelMatch(@Field("gameId") int gameId, @Field("sessionId") String sessionId,
            @Field("otherUserId") long otherUserId);

    // 拒绝对战邀请
    @FormUrlEncoded
    @POST("message/reject")
    Call<Result<ServerBattleRecord>> rejectMatch(@Field("gameId") int gameId, @Field("sessionId") String sessionId,
            @Field("otherUserId") long otherUserId);

    @GET("voiceonline/mixun/conference/getConference")
    ApiCall<Pack<ConferenceInfo>> getConference(@Query("guids") String guids, @Query("roomId") String roomId);


    /**
     * Unlike the match calls, the solo battle responses are not wrapped in Pack.
     */
    @GET("soloBattle/detail")
    ApiCall<SoloBattleDetail> getSoloBattleDetail();

    @GET("soloBattle/battle")
    ApiCall<Void> startSoloBattle();
    
    /**
     * Each map entry becomes one query parameter, and Retrofit rejects a null key or value when
     * the request is built.
     */
    @GET("migo/singleGame/result")
    ApiCall<SoloBattleResult> getSoloBattleResult(@QueryMap Map<String, String> params);

    @GET("soloGameRankList/share")
    ApiCall<SoloBattleShareInfo> getSoloBattleShareInfo(@Query("gameId") long gameId, @Query("taskId") String taskId, @Query("type") String type);

}
