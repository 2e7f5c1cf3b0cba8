/*
 * Static accessors for the IM Retrofit service interfaces. Each one returns whatever
 * ApiFactory.create builds for that interface on every call, so callers can fetch a service where
 * they need it.
 */
package com.lanmera.im.service;

import com.lanmera.common.api.ApiFactory;

/**
 * Api 接口
 */

public class ApiServices {

    public static SigService getSigService() {
        return ApiFactory.create(SigService.class);
    }

    public static OnlineStateService getOnlineStateService() {
        return ApiFactory.create(OnlineStateService.class);
    }

    public static FriendService getFriendService() {
        return ApiFactory.create(FriendService.class);
    }

    public static MiXunService getMiXunService() {
        return ApiFactory.create(MiXunService.class);
    }

}
