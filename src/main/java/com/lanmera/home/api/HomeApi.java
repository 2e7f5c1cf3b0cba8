/*
 * Retrofit GET endpoints for the home screen's main data, user menu and robot avatar info, each
 * returned as an ApiCall to enqueue.
 */
package com.lanmera.home.api;

import retrofit2.http.GET;

import com.lanmera.common.api.ApiCall;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.home.model.MenuItems;
import com.lanmera.home.model.RobotInfo;

public interface HomeApi {
    @GET("intl/home/maindata")
    ApiCall<MainDataModel> reqHomeData();

    @GET("user/menu")
    ApiCall<MenuItems> reqMenus();

    @GET("intl/home/robotInfos")
    ApiCall<RobotInfo> reqRobotAvatars();
}
