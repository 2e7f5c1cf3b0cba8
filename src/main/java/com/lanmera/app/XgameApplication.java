package com.lanmera.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.lanmera.account.AccountManager;
import com.lanmera.common.resource.ResourceCompat;
import com.lanmera.monitor.AppRunningWatchDog;
import com.lanmera.router.config.RouteTable;

/**
 * The application: sets up the routes, resources and the activity watchdog at start.
 */
public class XgameApplication extends Application {

    private static XgameApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ResourceCompat.init(getResources());
        AppRunningWatchDog watchDog = AppRunningWatchDog.getInstance(this);
        watchDog.addStateCallback(new AppUsageStatistics(this));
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
