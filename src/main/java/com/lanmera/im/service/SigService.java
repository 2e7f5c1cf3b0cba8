/*
 * Retrofit service that fetches the signature SigAuthProvider caches.
 */
package com.lanmera.im.service;

import retrofit2.http.GET;

import com.lanmera.common.api.ApiCall;
import com.lanmera.base.api.Pack;
import com.lanmera.im.model.Sig;

/**
 * IM login 信息管理
 */

public interface SigService {

    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root.
     */
    @GET("/v1/im/passport/getTencentSig")
    ApiCall<Pack<Sig>> getSig();
}
