/*
 * Wires the app's parts together in one onCreate pass, in an order that matters: the static
 * instance first, because other parts reach the context through it, then background services, then
 * IM set-up and sign-in, then the watchdog callbacks and finally the routes. Static accessors
 * expose the instance, and they pass current-activity and foreground questions to
 * AppRunningWatchDog and login state to AccountManager.
 */
package com.lanmera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanmera.account.AccountManager;
import com.lanmera.analytics.AnalyticsHelper;
import com.lanmera.common.location.LocationHelper;
import com.lanmera.common.resource.ResourceCompat;
import com.lanmera.im.ImLoginController;
import com.lanmera.im.ImManager;
import com.lanmera.im.protocol.ConnectionHolder;
import com.lanmera.lianmai.gme.LianMaiManager;
import com.lanmera.message.MessageInvitationHandler;
import com.lanmera.message.chat.view.ChatMessageDispatcher;
import com.lanmera.message.dispatch.ImMessageDispatcher;
import com.lanmera.message.official.OfficialMessageDispatcher;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.monitor.AppRunningWatchDog;
import com.lanmera.monitor.NetFlowMonitor;
import com.lanmera.preloadcache.PreloadManager;
import com.lanmera.push.PushHelper;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.router.config.RouteTable;
import com.lanmera.statistic.MiStatInitializer;
import com.lanmera.statistic.StatisticManager;

/**
 * The application: sets up the routes, resources, background parts, IM and the activity watchdog
 * at start.
 */
public class XgameApplication extends Application {

    /**
     * Null until onCreate runs; getInstance, getAppContext and getContext all return this one
     * reference.
     */
    private static XgameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that AccountManager, whose constructor reads preferences
        // through getAppContext, finds a context when it is first used below.
        instance = this;
        ResourceCompat.init(getResources());

        // background work: game resources, downloads, location, statistics
        PreloadManager.getInstance().init(this, "games");
        com.lanmera.download.ServiceLocator.init(this);
        LocationHelper.init(this);
        StatisticManager.init(this);
        MiStatInitializer.init(this);
        EmojiInitializer.setApplication(this);
        RobotAvatarManager.getInstance().init();
        AnalyticsHelper.getInstance().init(this);
        // Kept in a final local so the anonymous watchdog callback below can use it.
        final NetFlowMonitor netFlowMonitor = NetFlowMonitor.getInstance(this);
        netFlowMonitor.init(true, false);

        // IM: the session, the dispatchers of incoming messages, sign-in on login
        ImManager.getInstance().init(this,
                new ConnectionHolder().setStateListener(ImLoginController.getInstance()));
        ImMessageDispatcher.getInstance().init();
        ChatMessageDispatcher.getInstance().init();
        MessageInvitationHandler.getInstance();
        OfficialMessageManager.init(this);
        OfficialMessageDispatcher.getInstance().register();
        ImLoginController.getInstance().register();
        // IM sign-in starts at launch only for an account restored as logged in; the controller is
        // registered just before this check.
        if (AccountManager.getInstance().isLoggedIn()) {
            ImLoginController.getInstance().loginIm();
        }
        PushHelper.registerPush(this);
        BlacklistManager.getInstance();
        // getUserId gives 0 without a user, so the id passed here is then "0".
        LianMaiManager.getInstance().init(this, String.valueOf(AccountManager.getInstance().getUserId()));

        AppRunningWatchDog watchDog = AppRunningWatchDog.getInstance(this);
        watchDog.addStateCallback(new AppUsageStatistics(this));
        watchDog.addStateCallback(new AppRunningWatchDog.StateCallback() {
            @Override
            public void onStateChanged(int state) {
                netFlowMonitor.onGroundSwitch(state);
                // State 0 sets IM online and any other state sets it offline; the flow monitor
                // receives the same state value.
                ImManager.getInstance().setOnline(state == 0);
            }
        });
        // Called only after both callbacks have been added.
        watchDog.register();
        RouteTable.initRoutes(this, "xgame", "migo.com");
    }

    public static XgameApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The activity last created, started or resumed, or null.
     */
    public static Activity getCurrentActivity() {
        // Looks the watchdog up through instance, so a call before onCreate passes null.
        return AppRunningWatchDog.getInstance(instance).getCurrentActivity();
    }

    public static Activity getTopActivity() {
        return getCurrentActivity();
    }

    public boolean isForeground() {
        return AppRunningWatchDog.getInstance(this).isForeground();
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }
}
