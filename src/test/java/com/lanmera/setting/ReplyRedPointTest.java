/*
 * Logs in through the phone login screen against a test backend. It then checks that the report
 * list fetched after login badges reports that have a nonzero latest reply, and that the settings
 * screen shows the new icon on its report row. The login reply and the report list reply are both
 * queued before the login click, because the test itself never starts the list check.
 */
package com.lanmera.setting;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.ReplyRedPoint;
import com.lanmera.usercenter.login.activity.PhoneLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyRedPointTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void aNewReplyFoundAfterLoginBadgesTheSettingsRowAndItsReport() throws Exception {
        backend = TestApp.startBackend();
        // The phone-state permission is granted before the login screen is opened.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PhoneLoginActivity login = Screens.open("xgame://migo.com/phonelogin", PhoneLoginActivity.class);
        backend.reply("/login/phone", "{\"code\":200,\"data\":{\"token\":\"tk9\",\"newUser\":false,"
                + "\"user\":{\"id\":9,\"phone\":\"9876543210\"}}}");
        backend.reply("/user/report/list", "{\"code\":200,\"data\":[{\"id\":42,\"latestReplyId\":5},"
                + "{\"id\":43,\"latestReplyId\":0}]}");
        ((EditText) login.findViewById(R.id.input_phone)).setText("9876543210");
        ((EditText) login.findViewById(R.id.input_verification)).setText("123456");
        login.findViewById(R.id.login).performClick();

        TestApp.waitFor(ReplyRedPoint::isRedPointVisible);
        // The list is requested for user id 9, the id from the login reply.
        assertEquals("9", backend.take("/user/report/list").getRequestUrl().queryParameter("userId"));
        assertTrue(ReplyRedPoint.isReplyChecked(42));
        // A latestReplyId of 0 leaves report 43 unbadged.
        assertFalse(ReplyRedPoint.isReplyChecked(43));
        // Takes the start that the login caused, so it is not mistaken for a later one.
        Screens.nextStarted();
        SettingActivity settings = Screens.open("xgame://migo.com/settings", SettingActivity.class);
        // The settings screen reads the badge state when it is built.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_report).findViewById(R.id.new_icon).getVisibility());
    }
}
