/*
 * Checks that statistics events carry the user and are marked for upload only while logged in. An
 * event before login is logged with upload=false. After a phone login the next event shows user 9,
 * upload=true and its parameters, and the app's uploader posts it to the backend with no earlier
 * event. After logout, events are again not uploaded. Events are read from the log lines under the
 * MiStat tag, as StatSupport parses them.
 */
package com.lanmera.statistic;

import android.Manifest;
import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.usercenter.login.LoginHelper;
import com.lanmera.usercenter.login.activity.PhoneLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticConsentTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void eventsCarryTheUserAndAreUploadedOnlyWhileLoggedIn() throws Exception {
        backend = TestApp.startBackend();
        // The phone-state permission is granted before the login screen opens.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PhoneLoginActivity screen = Screens.open("xgame://migo.com/phonelogin", PhoneLoginActivity.class);
        // Logged before any login, so it must not be uploaded.
        StatisticReporter.reportEvent(null, "login", "test", "before", null, null);
        assertTrue(StatSupport.lastEvent(), StatSupport.lastEvent().contains(" upload=false "));

        // The login answer gives token tk9 and user id 9, the id expected on later events.
        backend.reply("/login/phone", "{\"code\":200,\"data\":{\"token\":\"tk9\",\"newUser\":false,\"user\":{\"id\":9}}}");
        ((EditText) screen.findViewById(R.id.input_phone)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.input_verification)).setText("123456");
        screen.findViewById(R.id.login).performClick();
        // The login screen finishes once the login answer is handled.
        TestApp.waitFor(screen::isFinishing);
        StatisticReporter.reportEvent(null, "home", "test", "after", Collections.singletonMap("k", "v"), null);
        String event = StatSupport.lastEvent();
        assertTrue(event, event.startsWith("event EVENT ") && event.contains(" user=9 upload=true "));
        assertTrue(event, event.contains("action_path=home") && event.contains("action_name=after") && event.contains("k=v")
                && event.contains("bag=com.lanmera.migo") && event.contains("platform=Android"));
        // the app's uploader posts the events taken since the login to the server, none from before
        String uploaded;
        // Uploads arrive one by one, so posts are taken until the one holding the after-login
        // event; every post seen must be free of the pre-login event.
        do {
            uploaded = StatSupport.uploaded(backend.take("/track/data"));
            assertFalse(uploaded, uploaded.contains("before"));
        } while (!uploaded.contains("\"action_name\":\"after\""));
        // The user id is uploaded as a string.
        assertTrue(uploaded, uploaded.contains("\"user\":\"9\"") && uploaded.contains("\"k\":\"v\""));

        LoginHelper.logout();
        StatisticReporter.reportEvent(null, "login", "test", "out", null, null);
        assertTrue(StatSupport.lastEvent(), StatSupport.lastEvent().contains(" upload=false "));
        // This event was reported with no parameter map, so the earlier k=v must not carry over.
        assertFalse(StatSupport.lastEvent().contains("k=v"));
    }
}
