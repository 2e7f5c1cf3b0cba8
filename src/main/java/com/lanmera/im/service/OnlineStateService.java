package com.lanmera.im.service;

import c.b.f;
import c.b.t;

import com.lanmera.common.api.ApiCall;
import com.lanmera.common.api.Pack;
import com.lanmera.im.model.BatchOnlineState;
import com.lanmera.im.model.SingleOnlineState;

/**
 * IM 在线状态查询
 */

public interface OnlineStateService {

    /**
     * All ids go in the single userIds parameter; querySingleOnlineState takes one userId.
     */
    @f(a = "im/passport/queryStateBatch")
    ApiCall<Pack<BatchOnlineState>> queryBatchOnlineState(@t(a = "userIds") String userIds);

    @f(a = "im/passport/queryState")
    ApiCall<Pack<SingleOnlineState>> querySingleOnlineState(@t(a = "userId") String userId);
}
