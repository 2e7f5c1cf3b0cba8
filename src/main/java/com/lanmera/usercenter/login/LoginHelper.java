/*
 * Static helpers shared by the login screens. They reach the top activity and the app context, and
 * map local login codes (1 Google, 2 Facebook, 3 phone) to server platform codes, display names
 * and LoginType instances. getLoginPlatform gives the type value that LoginPresenter puts in its
 * requests. logout clears push and account state, closes tracked activities, opens the login route
 * and then posts a LoginModel event.
 */
package com.lanmera.usercenter.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanmera.account.AccountManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.context.ContextHolder;
import com.lanmera.common.util.Logger;
import com.lanmera.monitor.AppRunningWatchDog;
import com.lanmera.router.core.Router;
import com.lanmera.push.PushHelper;
import com.lanmera.statistic.StatisticManager;
import com.lanmera.usercenter.login.base.LoginType;
import com.lanmera.usercenter.login.event.LoginModel;
import com.lanmera.usercenter.login.platform.FacebookLogin;
import com.lanmera.usercenter.login.platform.GoogleLogin;

import org.greenrobot.eventbus.EventBus;

public class LoginHelper {

    public static Activity getCurrentActivity() {
        return XgameApplication.getTopActivity();
    }

    public static Context getAppContext() {
        return XgameApplication.getContext();
    }

    public static String getResString(int id) {
        // Returns an empty string instead of throwing when no application context is available.
        return getAppContext() != null ? getAppContext().getString(id) : "";
    }

    /**
     * Maps a local login type (1: Google, 2: Facebook, 3: phone) to the server's platform code.
     *
     * @param localLoginType local login type
     * @return 8 for Google, 7 for Facebook, 3 for phone, 0 otherwise
     */
    public static int getLoginPlatform(int localLoginType) {
        // Unknown codes fall through the switch and keep 0. For example, getLoginPlatform(2)
        // returns 7 and getLoginPlatform(5) returns 0.
        int type = 0;
        switch (localLoginType) {
            case 1:
                type = 8;
                break;
            case 2:
                type = 7;
                break;
            case 3:
                type = 3;
                break;
        }
        return type;
    }

    public static String getLoginTypeName(int loginType) {
        String method = "unknow";
        switch (loginType) {
            case 2:
                method = "fb登录";
                break;
            case 1:
                method = "google登录";
                break;
            case 3:
                method = "手机号登录";
                break;
        }
        return method;
    }

    public static LoginType createLoginType(int loginType) {
        LoginType baseLogin = null;
        switch (loginType) {
            case 2:
                baseLogin = new FacebookLogin(loginType);
                break;
            case 1:
                baseLogin = new GoogleLogin(loginType);
                break;
        }
        // Only Facebook (2) and Google (1) have LoginType classes, so phone (3) and any other code
        // throw here. LoginActivity therefore returns before startLogin for type 3.
        if (baseLogin == null) {
            throw new IllegalArgumentException("Unsupported login type");
        }
        return baseLogin;
    }

    public static void logout() {
        // The login route opens only after push, account and tracked activities are torn down. The
        // event and user policy 0 follow.
        PushHelper.onLogout();
        AccountManager.getInstance().logout();
        AppRunningWatchDog.getInstance((Application) ContextHolder.getContext()).finishAll();
        Router.open("xgame://app.example/login");

        EventBus.getDefault().post(new LoginModel());
        StatisticManager.setUserPolicy(XgameApplication.getContext(), 0);
        Logger.log("LoginHelper", "Login out");

    }
}
