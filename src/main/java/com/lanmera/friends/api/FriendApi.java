/*
 * Retrofit declaration of the friend and user endpoints, each returning the app's ApiCall type.
 * List, news, search and share responses are wrapped in Pack, while add, accept and detail return
 * their model directly. Every parameter is a @Query, so even the POST calls carry their data in
 * the URL query string rather than a body.
 */
package com.lanmera.friends.api;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendList;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.model.FriendRelation;
import com.lanmera.friends.model.FriendSummary;
import com.lanmera.invite.model.InviteInfo;

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL's path.
 */
public interface FriendApi {

    /**
     * 获取好友通讯列表
     */
    @GET("user/realFriends")
    ApiCall<Pack<FriendListResponse>> getFriendList();


    /**
     * 获取同步好友最新消息
     */
    @GET("user/invitedTitle")
    ApiCall<Pack<FriendSummary>> getFriendNews();

    /**
     * 获取申请人列表
     */
    @GET("user/invitedList")
    ApiCall<Pack<FriendList>> getFriendInvitedList();


    /**
     * 查询用户
     */
    @GET("user/searchByIdOrNickname")
    ApiCall<Pack<FriendListResponse>> searchFriends(@Query("keyword") String keyword, @Query("startNum") int startNum);


    /**
     * 请求添加好友
     *
     * @param accountId 请求好友accountId
     */
    @POST("friend/add")
    ApiCall<FriendRelation> addFriend(@Query("accountId") String accountId, @Query("source") int source);

    /**
     * 通过好友验证
     *
     * @param accountId 请求好友accountId
     */
    @POST("friend/accept")
    ApiCall<FriendRelation> acceptFriend(@Query("accountId") String accountId);

    /**
     * 获取分享信息
     *
     * @param shareChannel 分享渠道
     */
    @GET("share")
    ApiCall<Pack<InviteInfo>> getShareInfo(@Query("shareChannel") String shareChannel);

    /**
     * 获取用户详情
     */
    @GET("user/detail")
    ApiCall<Friend> getUserDetail(@Query("accountId") String accountId);
}
