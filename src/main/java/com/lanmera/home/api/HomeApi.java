package com.lanmera.home.api;

import c.b.f;

import com.lanmera.common.api.ApiCall;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.home.model.MenuItems;
import com.lanmera.home.model.RobotInfo;

/**
 * Each call returns an ApiCall for the home main data, the user menu or the robot avatars.
 */
public interface HomeApi {
    @f(a = "intl/home/maindata")
    ApiCall<MainDataModel> reqHomeData();

    @f(a = "user/menu")
    ApiCall<MenuItems> reqMenus();

    @f(a = "intl/home/robotInfos")
    ApiCall<RobotInfo> reqRobotAvatars();
}
