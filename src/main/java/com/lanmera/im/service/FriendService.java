/*
 * Retrofit service whose single GET request returns the user's friend list wrapped in a Pack.
 */
package com.lanmera.im.service;

import retrofit2.http.GET;

import com.lanmera.common.api.ApiCall;
import com.lanmera.base.api.Pack;
import com.lanmera.friends.model.FriendList;

/**
 * 获取好友信息管理
 */

public interface FriendService {

    @GET("user/realFriends")
    ApiCall<Pack<FriendList>> getFriendList();
}
