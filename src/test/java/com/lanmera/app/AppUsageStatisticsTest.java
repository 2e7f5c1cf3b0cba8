/*
 * Starts the splash screen from the launcher intent, advances the main looper's clock by 95
 * seconds, stops the screen, and checks the single use-time event logged under the MiStat tag.
 * That event must report use_time=95 and an open_time between the test's start and the check. A
 * second start and stop with no clock advance in between must add no event. The backend is started
 * inside the test and shut down in tearDown.
 */
package com.lanmera.app;

import android.content.Intent;
import android.os.Looper;

import com.lanmera.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUsageStatisticsTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * The use-time events the statistics SDK stand-in took.
     */
    private static List<String> usageEvents() {
        List<String> events = new ArrayList<>();
        // Keeps only messages that start with "event EVENT " and carry the matched action name, so
        // other MiStat events logged during startup do not change the count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            if (item.msg.startsWith("event EVENT ") && item.msg.contains("action_name=app\u5207\u51fa\u64cd\u4f5c")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void theUseTimeIsReportedWhenTheAppGoesToTheBackground() throws Exception {
        backend = TestApp.startBackend();
        Intent launcher = TestApp.app().getPackageManager().getLaunchIntentForPackage(TestApp.app().getPackageName());
        // Taken before setup so the reported open time can be bounded from below.
        long opened = System.currentTimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The use_time=95 asserted below matches the 95 seconds idled here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        splash.pause().stop();

        List<String> events = usageEvents();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("use_time=95"));
        // Pulls the digits after open_time= out of the message; for example, "... open_time=123
        // ..." gives 123.
        long openTime = Long.parseLong(events.get(0).replaceAll(".*open_time=(\\d+).*", "$1"));
        assertTrue(openTime >= opened && openTime <= System.currentTimeMillis());

        // a visit of less than a second is not reported
        splash.start();
        // Stopping right after start idles no time, so the count must stay at one.
        splash.stop();
        assertEquals(1, usageEvents().size());
    }
}
