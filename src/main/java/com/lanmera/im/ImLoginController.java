package com.lanmera.im;

import com.google.common.collect.Maps;
import com.lanmera.account.AccountManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.Logger;
import com.lanmera.im.protocol.connection.ConnectCallback;
import com.lanmera.im.protocol.connection.DisconnectCallback;
import com.lanmera.im.protocol.listener.StateListener;
import com.lanmera.lianmai.gme.LianmaiAccountManager;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.usercenter.login.event.LoginFlag;
import com.lanmera.usercenter.login.event.LoginModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that ties account login and logout events to the IM session and to the
 * LianmaiAccountManager auth. register() must run before any event is posted, or nothing reacts.
 * As the IM session's StateListener it ends the session when the server ends it (onOffline).
 */
public class ImLoginController implements StateListener {

    private ImLoginController() {
    }

    public static ImLoginController getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is built lazily and thread-safely on the first getInstance()
     * call.
     */
    static class SingletonHolder {
        public static ImLoginController instance = new ImLoginController();
    }

    public void register() {
        // EventBus throws if the same subscriber registers twice, so call this only once.
        EventBus.getDefault().register(this);
    }

    public void loginIm() {
        // Skipped while already connected, so repeated login events don't start a second login.
        if (!ImManager.getInstance().isLoggedIn()) {
            String userId = String.valueOf(AccountManager.getInstance().getUserId());
            ImManager.getInstance().login(userId, new ConnectCallback() {
                @Override
                public void onFailed(int errCode, String errDesc) {
                    reportLoginResult(1, errCode, errDesc);
                }

                @Override
                public void onConnected() {
                    reportLoginResult(0, 0, "");
                }
            });
        }
    }

    private void reportLoginResult(int resultCode, int errorCode, String errorMsg) {
        try {
            Map<String, String> data = Maps.newHashMap();
            data.put("login_result", String.valueOf(resultCode));
            data.put("error_code", String.valueOf(errorCode));
            data.put("error_msg", errorMsg);
            StatisticReporter.report("IMLogin", "启动页", "IM事件",
                    "腾讯IM登录", data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logoutIm() {
        ImManager.getInstance().logout(new DisconnectCallback() {
            @Override
            public void onFailed(int errCode, String errDesc) {
                Logger.error("ImManager", "logout fail,code =" + errCode + ",desc=" + errDesc);
            }

            @Override
            public void onDisconnected() {
                Logger.info("ImManager", "logout success");
            }
        });
    }

    @Override
    public void onOnline() {
    }

    /**
     * The server kicked this client or its token expired: the session is over, so it is ended as on
     * logout, and the next login event or start signs in again with a freshly bound key.
     */
    @Override
    public void onOffline() {
        logoutIm();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginFlag event) {
        // Only checked login events trigger the IM login and auth request.
        if (event.checked) {
            loginIm();
            LianmaiAccountManager.getInstance().applyAuth(
                    XgameApplication.getInstance(), String.valueOf(AccountManager.getInstance().getUserId()),
                    true, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LoginModel event) {
        // Runs for every LoginModel event, whatever it contains.
        logoutIm();
        LianmaiAccountManager.getInstance().clearAuth(XgameApplication.getInstance());
    }
}
