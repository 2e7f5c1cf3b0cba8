package com.lanmera.home.api;

import c.b.f;
import c.b.t;

import com.lanmera.common.api.ApiCall;
import com.lanmera.home.model.FastMatchUserModel;
import com.lanmera.home.model.MenuItems;

public interface FastMatchApi {
    /**
     * Parameters are sent under the names gender, longitude, latitude and requestId.
     */
    @f(a = "quickMatch/loadUserList")
    ApiCall<FastMatchUserModel> requestFastMatchUser(@t(a = "gender") int gender,
                                                     @t(a = "longitude") double longitude,
                                                     @t(a = "latitude") double latitude,
                                                     @t(a = "requestId") String requestId);

    /**
     * HomePresenter passes -1 for both coordinates when there is no last known location.
     */
    @f(a = "quickMatch/updateLocation")
    ApiCall<MenuItems> updateLocation(@t(a = "longitude") double longitude,
                                      @t(a = "latitude") double latitude);
}
