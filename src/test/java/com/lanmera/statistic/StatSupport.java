package com.lanmera.statistic;

import android.util.Base64;

import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;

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

    /**
     * The event JSON that the app's uploader posted to track/data.
     */
    static String uploaded(RecordedRequest request) throws Exception {
        String form = request.getBody().readUtf8();
        assertTrue(form, form.endsWith("&from=android"));
        String data = URLDecoder.decode(form.substring("data=".length(), form.indexOf('&')), "UTF-8");
        return new String(Base64.decode(data, Base64.URL_SAFE), "UTF-8");
    }

    static String lastEvent() {
        List<String> events = events();
        return events.get(events.size() - 1);
    }
}
