/*
 * Retrofit declaration of the quick-match GET endpoints. Each argument becomes a query parameter,
 * and each call returns an ApiCall that the caller enqueues.
 */
package com.lanmera.home.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.lanmera.common.api.ApiCall;
import com.lanmera.home.model.FastMatchUserModel;
import com.lanmera.home.model.MenuItems;

public interface FastMatchApi {
    @GET("quickMatch/loadUserList")
    ApiCall<FastMatchUserModel> requestFastMatchUser(@Query("gender") int gender,
                                                     @Query("longitude") double longitude,
                                                     @Query("latitude") double latitude,
                                                     @Query("requestId") String requestId);

    /**
     * HomePresenter calls this with -1 for both coordinates when no last known location exists,
     * and only logs the outcome.
     */
    @GET("quickMatch/updateLocation")
    ApiCall<MenuItems> updateLocation(@Query("longitude") double longitude,
                                      @Query("latitude") double latitude);
}
