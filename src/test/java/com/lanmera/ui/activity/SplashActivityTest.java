/*
 * Launches the app's launcher activity twice against a queued settings endpoint. With no user
 * signed in, it opens login, finishes itself, and reports a start-page view to the statistics log.
 * With a signed-in user, it opens home even though settings answers 500, and the settings request
 * carries the user's bearer token.
 */
package com.lanmera.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.Screens;
import com.lanmera.app.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private TestApp.Backend backend;

    @After
    public void tearDown() throws Exception {
        backend.close();
    }

    /**
     * Starts the launcher's activity and returns it with the screen it opens.
     */
    private Intent launch(Application app, ActivityController<?>[] splash) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry in the manifest must resolve to the splash screen.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // The controller is returned through the array so the test can check that the splash
        // screen finished.
        splash[0] = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        final Intent[] next = new Intent[1];
        // The next screen is started asynchronously, so the test polls until one is recorded.
        TestApp.waitFor(() -> (next[0] = Screens.nextStarted()) != null);
        return next[0];
    }

    @Test
    public void startOpensLoginWithoutAUserAndHomeWithOneEvenWhenSettingsFail() throws Exception {
        backend = TestApp.startBackend();
        Application app = TestApp.app();
        backend.reply("/settings", "{\"updateSettings\":{\"latestVersion\":\"1.2\"}}");
        // Replies are served in order: the first launch gets the version settings and the second
        // gets the 500.
        backend.reply("/settings", new MockResponse().setResponseCode(500));
        ActivityController<?>[] splash = new ActivityController<?>[1];

        Intent next = launch(app, splash);
        assertEquals("com.lanmera.usercenter.login.activity.LoginActivity", next.getComponent().getClassName());
        assertEquals("xgame://migo.com/login", next.getDataString());
        // Consumes the first settings request, so the later take returns the one made by the
        // second launch.
        backend.take("/settings");
        assertTrue(splash[0].get().isFinishing());
        // the start page view went to the statistics SDK
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiStat")) {
            // |= keeps the flag set once any item under the statistics tag is a matching page-view
            // event.
            reported |= item.msg.startsWith("event PV ") && item.msg.contains("action_path=\u542f\u52a8\u9875");
        }
        assertTrue(reported);

        AccountManager.getInstance().setUser(new Gson().fromJson("{\"id\":7}", User.class), true);
        AccountManager.getInstance().setToken("t0k");
        // A user, a token and the logged-in mark together make the second launch go home instead
        // of to login.
        AccountManager.getInstance().markLoggedIn();
        next = launch(app, splash);
        assertEquals("com.lanmera.home.ui.act.HomeActivity", next.getComponent().getClassName());
        // The second settings request is authorised with the token set above.
        assertEquals("Bearer t0k", backend.take("/settings").getHeader("Authorization"));
    }
}
