package com.lanmera.im.service;

import c.b.f;

import com.lanmera.common.api.ApiCall;
import com.lanmera.common.api.Pack;
import com.lanmera.im.model.MiBindAcountResponse;

/**
 * 小米迅登陆信息管理
 */

public interface MiXunService {

    /**
     * Used by MiAuthProvider; a result with miResultCode 0 is cached as JSON.
     */
    @f(a = "im/mixun/bind/account")
    ApiCall<Pack<MiBindAcountResponse>> bindMiXunAccount();
}
