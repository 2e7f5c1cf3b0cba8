/*
 * Retrofit service for online state lookups, wrapping each result in a Pack.
 */
package com.lanmera.im.service;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.lanmera.common.api.ApiCall;
import com.lanmera.base.api.Pack;
import com.lanmera.im.model.BatchOnlineState;
import com.lanmera.im.model.SingleOnlineState;

/**
 * IM 在线状态查询
 */

public interface OnlineStateService {

    /**
     * Several users are queried at once through a single userIds query string; the per-user
     * endpoint below takes one userId.
     */
    @GET("im/passport/queryStateBatch")
    ApiCall<Pack<BatchOnlineState>> queryBatchOnlineState(@Query("userIds") String userIds);

    @GET("im/passport/queryState")
    ApiCall<Pack<SingleOnlineState>> querySingleOnlineState(@Query("userId") String userId);
}
