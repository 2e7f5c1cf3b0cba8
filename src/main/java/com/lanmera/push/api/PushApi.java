/*
 * Declares Retrofit endpoints that both POST form-encoded regid and userId fields to
 * register/push. register returns an ApiCall<String>; unRegister returns a plain Call<String> and
 * also sends the token as an Authorization header.
 */
package com.lanmera.push.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.Call;
import retrofit2.http.POST;

import com.lanmera.common.api.ApiCall;

public interface PushApi {

    /**
     * POST register/push
     */
    @FormUrlEncoded
    @POST("register/push")
    ApiCall<String>
    register(@Field("regid") String registrationToken,
             @Field("userId") String userId);


    @FormUrlEncoded
    @POST("register/push")
    Call<String>
    unRegister(@Header("Authorization") String token,
               @Field("regid") String registrationToken,
               @Field("userId") String userId);
}
