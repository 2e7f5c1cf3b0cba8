package com.lanmera.statistic;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support: the events the statistics SDK stand-in took, as it logs them
 * ("event NAME group=LABEL user=ID upload=CONSENT params={...}").
 */
final class StatSupport {

    private StatSupport() {
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            if (item.msg.startsWith("event ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    static String lastEvent() {
        List<String> events = events();
        return events.get(events.size() - 1);
    }
}
