package com.lanmera.friends.api;

import c.b.f;
import c.b.o;
import c.b.t;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCall;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendList;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.model.FriendRelation;
import com.lanmera.friends.model.FriendSummary;
import com.lanmera.invite.model.InviteInfo;

/**
 * Endpoint paths and parameter names for the friends service. addFriend, acceptFriend and
 * getUserDetail return bare bodies, while the other calls are wrapped in Pack.
 */
public interface FriendApi {

    /**
     * 获取好友通讯列表
     */
    @f(a = "user/realFriends")
    ApiCall<Pack<FriendListResponse>> getFriendList();


    /**
     * 获取同步好友最新消息
     */
    @f(a = "user/invitedTitle")
    ApiCall<Pack<FriendSummary>> getFriendNews();

    /**
     * 获取申请人列表
     */
    @f(a = "user/invitedList")
    ApiCall<Pack<FriendList>> getFriendInvitedList();


    /**
     * 查询用户
     */
    @f(a = "user/searchByIdOrNickname")
    ApiCall<Pack<FriendListResponse>> searchFriends(@t(a = "keyword") String keyword, @t(a = "startNum") int startNum);


    /**
     * 请求添加好友
     *
     * @param accountId 请求好友accountId
     */
    @o(a = "friend/add")
    ApiCall<FriendRelation> addFriend(@t(a = "accountId") String accountId, @t(a = "source") int source);

    /**
     * 通过好友验证
     *
     * @param accountId 请求好友accountId
     */
    @o(a = "friend/accept")
    ApiCall<FriendRelation> acceptFriend(@t(a = "accountId") String accountId);

    /**
     * 获取分享信息
     *
     * @param shareChannel 分享渠道
     */
    @f(a = "share")
    ApiCall<Pack<InviteInfo>> getShareInfo(@t(a = "shareChannel") String shareChannel);

    /**
     * 获取用户详情
     */
    @f(a = "user/detail")
    ApiCall<Friend> getUserDetail(@t(a = "accountId") String accountId);
}
