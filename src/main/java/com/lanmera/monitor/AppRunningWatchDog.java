/*
 * Tracks activity lifecycle to know which activity is current, whether the app is in the
 * foreground, and which activities are still alive. getInstance creates one shared watchdog bound
 * to the first Application passed in, and register must be called before any state is collected.
 * The lifecycle callbacks maintain a started-activity counter, skipping the stop/start pair caused
 * by a configuration change, and report foreground (0) and background (1) transitions to
 * StateCallback instances. Activities are held through weak references so the list itself does not
 * keep them reachable; finishAll and finishActivity use that list to close screens.
 */
package com.lanmera.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanmera.account.AccountHelper;
import com.lanmera.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序运行状态监视器
 */
public class AppRunningWatchDog {
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every created activity becomes current and is added to the list that finishAll and
            // finishActivity walk.
            currentActivity = new WeakReference<>(activity);
            activities.add(new WeakReference<Activity>(activity));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (currentActivity == null || currentActivity.get() != activity) {
                currentActivity = new WeakReference<>(activity);
            }
            // After a rotation the recreated activity's start pairs with the stop that set this
            // flag, so the count is left as it was; e.g. with count 1, a stop while changing
            // configuration keeps 1, and the new instance's start only clears the flag.
            if (configChanging) {
                configChanging = false;
            } else {
                // Going from zero started activities to one means the app came to the foreground.
                if (startedCount == 0) {
                    // 到后台1-》前台0
                    notifyStateChanged(0);
                }
                startedCount++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (currentActivity == null || currentActivity.get() != activity) {
                currentActivity = new WeakReference<>(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // 切后台
            if (activity.isChangingConfigurations()) {
                // that change is because of the configuration changes.
                configChanging = true;
            } else {
                // 切换到后台或App进程退出
                startedCount--;
                // Clears the current reference only when the stopped activity is still the current
                // one, so a newer activity already started is not lost.
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity.clear();
                }

                if (startedCount == 0) {
                    // 前台-》后台
                    notifyStateChanged(1);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Prunes after each destroy so the list holds only live, unfinished activities.
            AccountHelper.onActivityDestroyed(activity);
            removeFinishedActivities();
        }
    };
    private WeakReference<Activity> currentActivity;
    private List<WeakReference<Activity>> activities = new ArrayList<>();

    public void addStateCallback(StateCallback callback) {
        if (stateCallbacks == null) {
            stateCallbacks = new ArrayList<>();
        }

        stateCallbacks.add(callback);
    }

    public void addListener(StateListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        }
        stateListeners.add(listener);
    }

    private boolean configChanging;
    private int startedCount;

    public void register() {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private ArrayList<StateCallback> stateCallbacks;
    private ArrayList<StateListener> stateListeners;

    private void notifyStateChanged(int state) {
        // Only StateCallback instances are called; the loop is skipped while none was added.
        for (int i = 0; stateCallbacks != null && i < stateCallbacks.size(); i++) {
            StateCallback callback = stateCallbacks.get(i);
            callback.onStateChanged(state);
        }
    }

    public interface StateCallback {
        void onStateChanged(int state);
    }

    private Application application;
    private static AppRunningWatchDog instance;

    /**
     * Get the instance of AppRunningWatchDog
     *
     * @param application application
     */
    public static synchronized AppRunningWatchDog getInstance(final Application application) {
        // Later calls return the first instance and ignore their application argument.
        if (instance == null) {
            instance = new AppRunningWatchDog(application);
        }

        return instance;
    }

    /**
     * Constructor
     *
     * @param application application
     */
    private AppRunningWatchDog(final Application application) {
        this.application = application;
    }

    /**
     * 获取当前Activity
     *
     * @return app当前Activity
     */
    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        } else {
            return null;
        }
    }

    /**
     * 应用程序是否处于前台
     *
     * @return 判断
     */
    public boolean isForeground() {
        // True while at least one activity is between start and a non-configuration stop.
        return startedCount > 0;
    }

    public void finishAll() {
        // 退出所有运行时activity
        for (WeakReference<Activity> reference : activities) {
            // Skips references whose activity was collected or is already finishing or destroyed;
            // the list is emptied afterwards whatever was finished.
            if (reference != null && reference.get() != null && !reference.get().isFinishing() && !reference.get().isDestroyed()) {
                Logger.log("XgameAppRunningWatchDog", reference.get().getClass().getSimpleName() + ".finish");
                reference.get().finish();
            }
        }
        activities.clear();
    }

    private void removeFinishedActivities() {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            if (reference == null || reference.get() == null || reference.get().isFinishing() || reference.get().isDestroyed()) {
                iterator.remove();
            }
        }
    }

    public interface StateListener {

    }

    /**
     * 根据类名关闭activity
     *
     * @param activityName 类名
     */
    public void finishActivity(String activityName) {
        for (WeakReference<Activity> reference : activities) {
            // Compares the fully qualified class name and finishes only the first live match.
            if (reference != null && reference.get() != null && reference.get().getClass().getName().equals(activityName)) {
                reference.get().finish();
                break;
            }
        }
    }
}
