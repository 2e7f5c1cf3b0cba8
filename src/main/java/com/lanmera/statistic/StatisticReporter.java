package com.lanmera.statistic;

import android.os.Handler;
import android.os.Looper;

import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.statistic.event.ReportData;
import com.lanmera.statistic.event.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade of the app's statistics. Every report becomes a StatisticManager event of one of three
 * kinds: a page view ("PV", a page in a state such as "READY"), a reach of a screen element (a
 * click or an exposure, as a ReachReport), or a custom event of a type with its page, category and
 * action.
 */
public class StatisticReporter {

    private static final long DELAY_MILLIS = 1000;

    /**
     * With false every event reports the version "T1.00" instead of the app's own.
     */
    public static boolean useRealVersion = false;

    private static Handler delayHandler;

    /**
     * Parameter keys are sent trimmed and in lower case.
     */
    public static String formatKey(String key) {
        return key == null ? "" : key.trim().toLowerCase();
    }

    // ---- report objects

    public static void report(Reporter reporter) {
        if (reporter != null) {
            reporter.report();
        }
    }

    /**
     * Reach reports go by their event type, whatever reach type they carry.
     */
    public static void report(ReachReport report) {
        reportReach(report);
    }

    public static void reportImmediately(ReachReport report) {
        reportReach(report);
    }

    /**
     * Sent a second later, off the current frame (used for exposures while a list scrolls in).
     */
    public static synchronized void reportDelayed(final ReachReport report) {
        if (delayHandler == null) {
            delayHandler = new Handler(Looper.getMainLooper());
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportReach(report);
            }
        }, DELAY_MILLIS);
    }

    public static void reportReach(ReachReport report) {
        if (report == null) {
            return;
        }
        Map<String, String> params = toStringMap(report.extras);
        putIfSet(params, "page_id", report.pageId);
        putIfSet(params, "element_name", report.pageName);
        putIfSet(params, "element_type", report.elementType);
        putIfSet(params, "target", report.title);
        putIfSet(params, "page", report.extra1);
        putIfSet(params, "area", report.extra2);
        StatisticManager.trackEvent(report.eventType, report.pageName, params);
    }

    public static void reportClick(ReachReport report) {
        reportReach(report);
    }

    public static void reportExpose(ReachReport report) {
        reportReach(report);
    }

    public static void reportReachTypeOne(ReachReport report) {
        reportClick(report);
    }

    public static void reportReachTypeTwo(ReachReport report) {
        reportExpose(report);
    }

    public static void reportReachTypeThree(ReachReport report) {
        reportReach(report);
    }

    public static void reportPage(PageViewReport report) {
        reportPageView(report);
    }

    public static void reportPageView(PageViewReport report) {
        reportPageState(report.getUrl(), report.getState(), report.getExtras());
    }

    // ---- page views

    /**
     * A page view of the page in the given state, e.g. "READY".
     */
    public static void reportPageState(String page, String state, Map params) {
        reportEvent("PV", page, state, null, toStringMap(params), null);
    }

    public static void report(String page, String state, Map params) {
        reportPageState(page, state, params);
    }

    public static void reportPage(String page, String state, Map params) {
        reportPageState(page, state, params);
    }

    public static void reportPageEvent(String page, String state, Map params) {
        reportPageState(page, state, params);
    }

    public static void reportStatus(String page, String state, Map params) {
        reportPageState(page, state, params);
    }

    public static void reportEvent(String page, String state, Map params) {
        reportPageState(page, state, params);
    }

    // ---- element reaches

    /**
     * A click or exposure of an element: its module, name and type, where it leads, and the page
     * and area it sits in.
     */
    public static void report(String eventType, String module, String elementName, String elementType,
                              String target, String page, String area, Map<String, String> params) {
        reportReach(new ReachReport.Builder().withEventType(eventType).withPageId(module)
                .withPageName(elementName).withElementType(elementType).withTitle(target)
                .withExtra1(page).withExtra2(area).withExtras(params).build());
    }

    public static void reportClick(String eventType, String module, String elementName, String elementType,
                                   String target, String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, target, page, area, params);
    }

    public static void reportExpose(String eventType, String module, String elementName, String elementType,
                                    String target, String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, target, page, area, params);
    }

    public static void reportEvent(String eventType, String module, String elementName, String elementType,
                                   String target, String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, target, page, area, params);
    }

    /**
     * A reach without a target.
     */
    public static void report(String eventType, String module, String elementName, String elementType,
                              String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, null, page, area, params);
    }

    public static void reportClick(String eventType, String module, String elementName, String elementType,
                                   String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, null, page, area, params);
    }

    public static void reportExpose(String eventType, String module, String elementName, String elementType,
                                    String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, null, page, area, params);
    }

    public static void reportEvent(String eventType, String module, String elementName, String elementType,
                                   String page, String area, Map<String, String> params) {
        report(eventType, module, elementName, elementType, null, page, area, params);
    }

    // ---- custom events

    /**
     * An event of the given type ("EVENT" when null) on a page. extras, when not empty, replace
     * params.
     */
    public static void reportEvent(String eventType, String page, String category, String action,
                                   Map<String, String> params, Map<String, String> extras) {
        StatisticManager.trackActionEvent(eventType == null ? "EVENT" : eventType, page, category, action,
                params == null ? new HashMap<String, String>() : params, extras);
    }

    public static void report(String eventType, String page, String category, String action,
                              Map<String, String> params, Map<String, String> extras) {
        reportEvent(eventType, page, category, action, params, extras);
    }

    public static void reportCustomEvent(String eventType, String page, String category, String action,
                                         Map<String, String> params, Map<String, String> extras) {
        reportEvent(eventType, page, category, action, params, extras);
    }

    public static void trackEvent(String eventType, String page, String category, String action,
                                  Map<String, String> params, Map<String, String> extras) {
        reportEvent(eventType, page, category, action, params, extras);
    }

    public static void reportEvent(String eventType, ReportData data, Map<String, String> extras) {
        reportEvent(eventType, data.label, data.category, data.action, data.params, extras);
    }

    /**
     * Records that the user granted the permissions the app asked for.
     */
    public static void onPermissionsGranted() {
        reportEvent("Permission", null, "permission", "granted", null, null);
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    private static Map<String, String> toStringMap(Map map) {
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                result.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return result;
    }
}
