/*
 * Logs in through the Facebook button using a token and profile placed in the SDK beforehand. It
 * checks the login request, the account state, the home screen and the posted login event. It then
 * logs out and checks that the account is cleared and the login screen starts again. The test
 * object subscribes to the default EventBus and records each event as a string, so the order of
 * login and logout can be compared as one list.
 */
package com.lanmera.usercenter.login;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.lanmera.account.AccountManager;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;
import com.lanmera.migo.R;
import com.lanmera.usercenter.login.activity.LoginActivity;
import com.lanmera.usercenter.login.event.LoginFlag;
import com.lanmera.usercenter.login.event.LoginModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    private TestApp.Backend backend;
    /**
     * Filled only by the two subscriber methods below; its toString shows the events in the order
     * received.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onLoginFlag(LoginFlag flag) {
        events.add("login " + flag.checked);
    }

    @Subscribe
    public void onLogout(LoginModel model) {
        events.add("logout");
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering stops this instance from receiving events posted by later tests on the
        // shared default bus.
        EventBus.getDefault().unregister(this);
        backend.close();
    }

    @Test
    public void facebookAccountLogsInOpensHomeAndLogsOut() throws Exception {
        backend = TestApp.startBackend();
        Application app = TestApp.app();
        // LoginScreenTest shows the permission screen being started when this permission is not
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EventBus.getDefault().register(this);
        LoginTestSupport.signedInToFacebook(app.getString(R.string.facebook_app_id));
        // Queued before the click; LOGIN_OK carries user id 31, which the checks below expect.
        backend.reply("/login/login", LoginTestSupport.LOGIN_OK);
        LoginActivity login = Screens.open("xgame://migo.com/login", LoginActivity.class);

        login.findViewById(R.id.fb_acc).performClick();
        Intent next = LoginTestSupport.waitForNextScreen();

        String form = backend.take("/login/login").getBody().readUtf8();
        // fb-token and fb-7 are the token and user id set in signedInToFacebook, so the form is
        // built from the SDK's current token. type=7 marks this path.
        assertTrue(form, form.contains("access_token=fb-token") && form.contains("openid=fb-7") && form.contains("type=7"));
        assertEquals("com.lanmera.home.ui.act.HomeActivity", next.getComponent().getClassName());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals(31, AccountManager.getInstance().getUserId());
        // Exactly one login event, with checked true, has been posted by the time the home screen
        // starts.
        assertEquals("[login true]", events.toString());
        assertTrue(login.isFinishing());

        LoginHelper.logout();

        assertFalse(AccountManager.getInstance().isLoggedIn());
        // Logout clears the token as well as the logged-in flag.
        assertNull(AccountManager.getInstance().getToken());
        assertEquals("com.lanmera.usercenter.login.activity.LoginActivity",
                Screens.nextStarted().getComponent().getClassName());
        assertEquals("[login true, logout]", events.toString());
    }
}
