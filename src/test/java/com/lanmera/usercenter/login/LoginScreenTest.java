/*
 * Opens the login screen through the router without granting the phone permission. It checks that
 * the permission screen is started and that an unchecked terms box blocks Facebook login with a
 * toast and no request. It also checks that the phone login and privacy links still start their
 * screens.
 */
package com.lanmera.usercenter.login;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.usercenter.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    @Test
    public void asksForThePhonePermissionGatesLoginOnTheTermsAndLinksOut() throws Exception {
        backend = TestApp.startBackend();
        Application app = TestApp.app();
        // The router only starts an intent; the activity is built from it by hand, so the
        // permission request fired during setup is the next started activity.
        Router.open("xgame://migo.com/login");
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("com.yanzhenjie.permission.PermissionActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) login.findViewById(R.id.cb_userProtocol)).setChecked(false);
        login.findViewById(R.id.fb_acc).performClick();
        assertEquals(login.getString(R.string.not_agree_user_protocol), ShadowToast.getTextOfLatestToast());
        // The backend saw no login call, so the terms check stops the click before any network
        // request.
        assertEquals(0, backend.count("/login/login"));

        // Phone login and the privacy link still open while the terms box is unchecked.
        login.findViewById(R.id.phone_acc).performClick();
        assertEquals("com.lanmera.usercenter.login.activity.PhoneLoginActivity",
                Screens.nextStarted().getComponent().getClassName());
        login.findViewById(R.id.privacy).performClick();
        assertEquals("com.lanmera.ui.activity.CommonWebViewActivity", Screens.nextStarted().getComponent().getClassName());
    }
}
