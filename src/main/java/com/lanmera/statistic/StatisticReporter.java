package com.lanmera.statistic;

import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade of the app's statistics: each report becomes a StatisticManager event.
 */
public class StatisticReporter {

    /**
     * With false every event reports the version "T1.00" instead of the app's own.
     */
    public static boolean useRealVersion = false;

    /**
     * Parameter keys are sent trimmed and in lower case.
     */
    public static String formatKey(String key) {
        return key == null ? "" : key.trim().toLowerCase();
    }

    public static void report(Reporter reporter) {
        if (reporter != null) {
            reporter.report();
        }
    }

    public static void reportPageView(PageViewReport report) {
        reportPageState(report.getUrl(), report.getState(), report.getExtras());
    }

    /**
     * A page view ("PV") of the page in the given state, e.g. "READY".
     */
    public static void reportPageState(String page, String state, Map extras) {
        reportEvent("PV", page, state, null, extras, null);
    }

    /**
     * An event of the given type ("EVENT" when null) on a page. extras, when not empty, replace
     * params.
     */
    public static void reportEvent(String eventType, String page, String category, String action,
                                   Map<String, String> params, Map<String, String> extras) {
        StatisticManager.trackActionEvent(eventType == null ? "EVENT" : eventType, page, category, action,
                params == null ? new HashMap<String, String>() : params, extras);
    }
}
