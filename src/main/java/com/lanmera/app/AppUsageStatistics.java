/*
 * Measures how long the app stays in the foreground and reports each span as a usage event, with
 * its wall-clock start and its length in seconds. A watchdog callback drives it: state 0 records
 * the start, and state 1 computes the duration and reports it. Any usage left in shared
 * preferences is reported once on construction and then cleared. Spans of zero seconds, or of
 * eight hours or more, are dropped.
 */
package com.lanmera.app;

import android.content.Context;
import android.os.SystemClock;

import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.monitor.AppRunningWatchDog;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.util.BirthdayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用使用情况统计
 */
public class AppUsageStatistics implements AppRunningWatchDog.StateCallback {
    private static final String TAG = "XgameAppRuningStatistics";

    private static final String APP_RUNNING_SP_NAME = "apprunning";
    private static final String APP_RUNNING_TIME = "appusetime";
    private static final String APP_RUNNING_START_TIME = "appstarttime";
    /**
     * Upper bound in seconds (8 × 60 × 60 = 28800); durations at or above it are not reported.
     */
    private static long SESSION_TIMEOUT_SECONDS = 8 * 60 * 60L;//启动超时时间，8小时

    /**
     * Wall-clock start, sent as the event's open time; zero means no span is open.
     */
    private long foregroundStartMillis;
    /**
     * Monotonic start used for the duration, so a wall-clock change during the span does not skew
     * it.
     */
    private long foregroundStartElapsed;
    private Context context;

    public AppUsageStatistics(Context context) {
        this.context = context;
        reportSavedUsage();
    }

    public void reportSavedUsage() {
        long spUsed = SharedPrefs.getLong(context, APP_RUNNING_SP_NAME, APP_RUNNING_TIME, 0L);
        long spStarttime = SharedPrefs.getLong(context, APP_RUNNING_SP_NAME, APP_RUNNING_START_TIME, 0L);
        if (spUsed > 0 && spUsed < SESSION_TIMEOUT_SECONDS && spStarttime > 0) {
            Logger.info(TAG, "you use app for " + spUsed + " seconds");
            reportUsage(spStarttime, spUsed);
        }
        // Both keys are removed whether or not a report was sent, so a stored value is reported at
        // most once.
        SharedPrefs.remove(context, APP_RUNNING_SP_NAME, APP_RUNNING_TIME);
        SharedPrefs.remove(context, APP_RUNNING_SP_NAME, APP_RUNNING_START_TIME);
    }

    // 0 开始计时，1 结束计时并上报
    @Override
    public void onStateChanged(int state) {
        if (state == 0) {
            foregroundStartMillis = System.currentTimeMillis();
            foregroundStartElapsed = SystemClock.elapsedRealtime();
        }

        if (state == 1) {
            reportForegroundUsage();
        }
    }

    private void reportForegroundUsage() {
        // Skips a state 1 that has no preceding state 0; the reset below makes a repeated state 1
        // do nothing until the next start.
        if (foregroundStartMillis > 0) {
            // Integer division truncates: 59,999 ms gives 59 seconds, and anything under 1,000 ms
            // gives 0, which the check below drops.
            long used = (SystemClock.elapsedRealtime() - foregroundStartElapsed) / 1000;
            Logger.info(TAG, "you use app for " + used + " seconds");
            if (used > 0 && used < SESSION_TIMEOUT_SECONDS) {
                reportUsage(foregroundStartMillis, used);
            }
            foregroundStartMillis = 0;
        }
    }

    private void reportUsage(long startMillis, long used) {
        Map<String, String> eventValue = new HashMap<>(1);
        eventValue.put("open_time", BirthdayUtils.longToString(startMillis));
        eventValue.put("use_time", BirthdayUtils.longToString(used));
        StatisticReporter.reportEvent(null, "应用使用", "应用使用", "app切出操作", eventValue, null);
    }

}
