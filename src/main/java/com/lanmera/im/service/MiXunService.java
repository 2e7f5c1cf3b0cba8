/*
 * Retrofit service whose single GET request returns the account binding response that
 * MiAuthProvider turns into auth tokens.
 */
package com.lanmera.im.service;

import retrofit2.http.GET;

import com.lanmera.common.api.ApiCall;
import com.lanmera.base.api.Pack;
import com.lanmera.im.model.MiBindAcountResponse;

/**
 * 小米迅登陆信息管理
 */

public interface MiXunService {

    @GET("im/mixun/bind/account")
    ApiCall<Pack<MiBindAcountResponse>> bindMiXunAccount();
}
