package com.lanmera.im.service;

import c.b.f;

import com.lanmera.common.api.ApiCall;
import com.lanmera.common.api.Pack;
import com.lanmera.im.model.FriendListObj;

/**
 * 获取好友信息管理
 */

public interface FriendService {

    /**
     * Takes no parameters; the result is wrapped in a Pack like every service here.
     */
    @f(a = "user/realFriends")
    ApiCall<Pack<FriendListObj>> getFriendList();
}
