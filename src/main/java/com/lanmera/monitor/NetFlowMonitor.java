/*
 * Measures network traffic of this app's UID per screen from the system byte counters and logs the
 * totals. init must run first: it sets the flags and, only when enabled, creates the flow map with
 * a "groundSwitch" flow already begun and registers the lifecycle callbacks. A screen's flow,
 * keyed by the activity's simple class name, begins at the first of create, start or resume and is
 * ended, reported and removed on pause, so each visible span gets its own report. onGroundSwitch
 * does the same for the app-wide "groundSwitch" flow, beginning on foreground and reporting on
 * background. Reports go to a file in debug mode, otherwise to the common logger.
 */
package com.lanmera.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.lanmera.common.file.LogFileWriter;
import com.lanmera.common.util.FileSizeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 流量监控工具
 */
public class NetFlowMonitor {
    /**
     * 是否开启
     */
    private boolean enabled = false;

    /**
     * 页面流量列表
     */
    HashMap<String, PageFlow> pageFlows;
    private Logger logger;

    /**
     * Static, so the choice made by init applies to every Logger instance.
     */
    private static boolean debugEnabled = false;

    private NetFlowMonitor(Application application) {
        this.application = application;
        this.logger = new Logger();
        pageNames = new HashMap<>();
        pageNames.put("groundSwitch", "应用程序切换到后台");
    }

    public void recordPageName(String pageName, String displayName) {
        // Display names are recorded only when enabled; report appends them after the page name,
        // and a page with none shows null.
        if (enabled) {
            pageNames.put(pageName, displayName);
        }
    }

    /**
     * 页面流量统计类
     */
    public class PageFlow {

        public PageFlow(String pageName) {
            this.pageName = pageName;
        }

        private String pageName;
        private long txStart;
        private long rxStart;
        private long totalStart;
        private long startTime;
        private long txEnd;
        private long rxEnd;
        private long totalEnd;
        private long endTime;

        /**
         * Snapshots transmitted and received byte counts for the whole app UID, not only this
         * screen, so traffic from other threads during the span is included.
         */
        private void begin() {
            txStart = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            rxStart = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            totalStart = txStart + rxStart;
            startTime = System.currentTimeMillis();
        }

        private void end() {
            txEnd = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            rxEnd = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            totalEnd = txEnd + rxEnd;
            endTime = System.currentTimeMillis();
        }

        private void report() {
            logger.log("NetFlowMonitor", "=========================================================>");

            String desc = "from " + formatTime(startTime) + " to " + formatTime(endTime);
            if (!TextUtils.isEmpty(pageName)) {
                desc += " at Page(" + pageName + "):" + pageNames.get(pageName);
            }

            logger.log("NetFlowMonitor", desc);

            // Each size is the counter difference over the span; e.g. txStart 1000 and txEnd 5000
            // report 4000 bytes sent.
            long txSize = txEnd - txStart;
            long rxSize = rxEnd - rxStart;
            long totalSize = totalEnd - totalStart;

            logger.log("NetFlowMonitor", "send data: " + FileSizeUtils.formatSize(txSize));
            logger.log("NetFlowMonitor", "recv data: " + FileSizeUtils.formatSize(rxSize));
            logger.log("NetFlowMonitor", "total used data: " + FileSizeUtils.formatSize(totalSize));
        }
    }

    public String formatTime(long time) {
        // A new formatter per call, in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }


    public static String getLogFilePath(Context context) {
        String path = null;
        // Prefers the app's external "log" directory when storage is mounted and falls back to the
        // internal files directory; the file name is always netflow.txt.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = context.getExternalFilesDir("log").getAbsolutePath();
        }
        if (path == null) {
            path = context.getFilesDir().getAbsolutePath();
        }

        return path + File.separator + "netflow.txt";
    }

    /**
     * 调试模式下写入日志文件，否则输出到日志
     */
    private class Logger {
        public void log(String tag, String msg) {
            if (debugEnabled) {
                // The writer is created on the first debug log and flushed after each line so
                // every line reaches the file before the next log call.
                if (fileWriter == null) {
                    fileWriter = new LogFileWriter(getLogFilePath(application));
                }
                fileWriter.write(tag + "   " + msg);
                fileWriter.flush();
            } else {
                com.lanmera.common.util.Logger.log(tag, msg);
            }
        }

        LogFileWriter fileWriter = null;
    }

    /**
     * 应用程序
     */
    private Application application;
    private static NetFlowMonitor instance;

    /**
     * Get the default instance of NetFlowMonitor
     *
     * @param application application
     */
    public static synchronized NetFlowMonitor getInstance(final Application application) {
        if (instance == null) {
            instance = new NetFlowMonitor(application);
        }

        return instance;
    }

    /**
     * 初始化参数
     *
     * @param enabled 是否开启
     * @param debug   是否写入日志文件
     */
    public void init(boolean enabled, boolean debug) {
        this.enabled = enabled;
        NetFlowMonitor.debugEnabled = debug;
        // When init is only ever called with enabled false, pageFlows stays null and the callbacks
        // are not registered.
        if (this.enabled) {
            pageFlows = new HashMap<>();
            PageFlow pageFlow = new PageFlow("groundSwitch");
            pageFlow.begin();
            pageFlows.put("groundSwitch", pageFlow);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Create, start and resume all call startPage; only the first creates a flow, since
            // startPage keeps an existing one.
            startPage(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startPage(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            startPage(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pause closes the flow; the next resume begins a fresh one.
            stopPage(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    private HashMap<String, String> pageNames;

    private void startPage(String pageName) {
        PageFlow pageFlow = pageFlows.get(pageName);
        // Two live instances of one activity class share a key, so the second's callbacks reuse
        // the first's flow.
        if (pageFlow == null) {
            pageFlow = new PageFlow(pageName);
            pageFlow.begin();
            pageFlows.put(pageName, pageFlow);
        }

    }

    private void stopPage(String pageName) {
        PageFlow myPage = pageFlows.get(pageName);
        if (myPage != null) {
            myPage.end();
            myPage.report();
            pageFlows.remove(pageName);
        }
    }


    /**
     * 记录应用切换到后台或前台
     *
     * @param state 前台0, 后台1
     */
    public void onGroundSwitch(int state) {
        // Ignored before init enables the monitor; a repeated foreground keeps the running flow
        // and a background without one does nothing.
        if (enabled && pageFlows != null) {
            if (state == 0) {
                PageFlow pageFlow = pageFlows.get("groundSwitch");
                if (pageFlow == null) {
                    pageFlow = new PageFlow("groundSwitch");
                    pageFlow.begin();
                    pageFlows.put("groundSwitch", pageFlow);
                }
            } else {
                PageFlow myPage = pageFlows.get("groundSwitch");
                if (myPage != null) {
                    myPage.end();
                    myPage.report();
                    pageFlows.remove("groundSwitch");
                }
            }
        }
    }
}
